package org.pelrolix.music.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * A "cookie": a circle whose radius waves [petals] times around, dipping by 2·[inflate] of the
 * radius between petals; the first petal points up.
 */
data class PolarShape(val petals: Int, val inflate: Float) : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        val r = min(size.width, size.height) / 2
        val cx = size.width / 2
        val cy = size.height / 2
        val steps = petals * 24
        val path = Path()
        for (i in 0..steps) {
            val a = 2 * PI * i / steps - PI / 2
            val k = r * (1 - inflate + inflate * cos(petals * (a + PI / 2))).toFloat()
            val x = cx + k * cos(a).toFloat()
            val y = cy + k * sin(a).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return Outline.Generic(path)
    }
}

/** The play button's cookie: its petals swell while [active] (playing) and settle back when not. */
@Composable
fun rememberPlayShape(active: Boolean): Shape {
    val inflate by animateFloatAsState(if (active) 0.06f else 0.03f, spring(dampingRatio = 0.5f, stiffness = 300f), label = "play-shape")
    return remember(inflate) { PolarShape(petals = 9, inflate = inflate) }
}
