/*
 * Draws one home-screen carousel entry by looking up the playlist at index and placing a
 * CarouselCard in a Box that has the appear modifier.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.appear

/** Zeichnet einen Karussell-Eintrag; der erste ist breiter als die übrigen. */
@Composable
internal fun LazyItemScope.HomeScreenFeaturedContent(items: List<Playlist>, model: AppModel, index: Int) {
    val p = items[index]
    Box(
        Modifier.appear(index = index),
        contentAlignment = Alignment.TopStart,
    ) {
        // Index 0 gets width 214 and every other index gets 128. The click handler is rebuilt only
        // when model or p changes.
        CarouselCard(p, width = if (index == 0) 214 else 128, onClick = remember(model, p) { OpenPlaylistCarousel(model, p) })
    }
}
