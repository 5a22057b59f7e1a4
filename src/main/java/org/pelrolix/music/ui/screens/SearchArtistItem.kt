/*
 * Renders one artist result in a lazy list as a fixed-width tile: a circular cover with a source
 * tag overlaid in its bottom-end corner, and the artist name beneath. Tapping the tile hands the
 * artist to model.openArtist.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.SearchArtist
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.SourceTag
import org.pelrolix.music.ui.components.bouncy

@Composable
internal fun LazyItemScope.SearchArtistItem(
    items: List<SearchArtist>,
    index: Int,
    model: AppModel
) {
    // Indexes directly, so index must lie within items or this throws.
    val it = items[index]
    val shape = RoundedCornerShape(20.dp)
    // Clip precedes clickable in the chain, so the press indication stays inside the rounded
    // corners; the bottom padding is added after clickable and so falls inside the tappable area.
    val tileW = Modifier.width(104.dp).bouncy().clip(shape)
    Column(
        tileW.clickable {
            model.openArtist(it)
        }.padding(bottom = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box {
            // The 96dp cover sits centred in the 104dp-wide tile, leaving 4dp on each side.
            Cover(it.cover, Modifier.size(96.dp), CircleShape)
            SourceTag(it.source, Modifier.align(Alignment.BottomEnd))
        }
        Text(
            it.name,
            Modifier.padding(top = 6.dp),
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
