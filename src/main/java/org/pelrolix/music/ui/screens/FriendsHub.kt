package org.pelrolix.music.ui.screens

import androidx.compose.runtime.Composable
import org.pelrolix.music.ui.AppModel

/** The friends hub below the room in the Together tab. */
@Composable
internal fun FriendsHub(model: AppModel) {
}
