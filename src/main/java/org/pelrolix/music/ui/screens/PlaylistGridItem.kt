/*
 * Draws one playlist cell of a lazy grid: the entry at index i is cast to Playlist, wrapped in an
 * appear animation and given a tile shape picked by index.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.appear

// Ячейка сетки плейлистов: анимация появления и форма тайла по индексу.
class PlaylistGridItem(
    private val items: List<Any?>, private val model: AppModel,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, i: Int) {
        // Every entry reaching this cell must be a Playlist, or the cast throws.
        val p = items[i] as Playlist
        Box(
            // свой индекс для появления получают только первые 12 тайлов, остальные — 0
            modifier = Modifier.appear(if (i < 12) i else 0),
        ) {
            // Shapes repeat in a cycle; with 4 shapes, index 5 takes shape 1.
            val morphShape = TILE_SHAPES[i % TILE_SHAPES.size]
            GridPlaylist(
                p,
                morphShape,
                remember(model, p) { OpenPlaylistAction(model, p) },
            )
        }
    }
}
