package org.pelrolix.music.ui.theme

import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.pelrolix.music.ui.components.PolarShape
import org.pelrolix.music.ui.components.rememberPlayShape

/** Play shape per the Buttons look; cookie (the default) uses [rememberPlayShape]. */
@Composable
fun playButtonShape(active: Boolean): Shape = when (Look.current.buttons) {
    "circle" -> CircleShape
    "square" -> RoundedCornerShape(28) // percent of the shape size
    else -> rememberPlayShape(active) // cookie (default)
}

/** Small grid buttons per the Buttons look. */
fun smallButtonShape(): Shape = when (Look.current.buttons) {
    "circle" -> CircleShape
    "square" -> RoundedCornerShape(16.dp)
    else -> PolarShape(petals = 9, inflate = 0.08f)
}

/** Cover shape per the Covers look. */
fun coverShape(radius: Dp): Shape = when (Look.current.covers) {
    "square" -> RoundedCornerShape(6.dp)
    "cookie" -> PolarShape(petals = 9, inflate = 0.05f)
    else -> RoundedCornerShape(radius)
}
