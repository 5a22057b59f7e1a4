/*
 * Draws one badge as a fixed-width rounded tile, with its emoji above its title, inside a lazy
 * list item. The badge list is fixed when the object is built, and the index passed to invoke
 * picks which badge to draw.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.pelrolix.music.data.Badge
import org.pelrolix.music.ui.theme.NyaoColors

class UserScreenItem(
    private val items: List<Badge>
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items; an out-of-range index throws from List.get.
        val item = items[index]
        // The modifier order matters: clip comes before background so the fill is rounded, and
        // padding comes last so it insets the content inside the coloured tile.
        Column(
            modifier = Modifier
                .width(108.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(NyaoColors.s2)
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(item.emoji, fontSize = 30.sp)
            // A title longer than three lines is cut at the third line.
            Text(
                item.title,
                color = NyaoColors.muted,
                textAlign = TextAlign.Center,
                maxLines = 3,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
