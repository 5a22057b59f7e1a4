/*
 * Builds a lazy-list item lambda that renders the entry at each index as a FriendTile.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import org.pelrolix.music.data.Friend
import org.pelrolix.music.ui.AppModel

internal fun friendsHubItemContent(items: List<Any?>, model: AppModel): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val friend = (items[index]) as Friend
    FriendTile(model, friend)
}
