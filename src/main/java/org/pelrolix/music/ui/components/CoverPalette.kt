/*
 * Derives colours from a cover image. Coil loads the cover small, its pixels are reduced to one
 * mean hue and a mean saturation off the main thread, and CoverPalette.of turns those into
 * dark-theme tones. rememberCoverPalette shows the accent palette until a cover palette is found,
 * and when loading fails or there is no URL, then optionally animates each of the six colours
 * toward the result.
 */
package org.pelrolix.music.ui.components

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import coil3.imageLoader
import coil3.request.ImageRequest
import coil3.request.SuccessResult
import coil3.request.allowHardware
import coil3.toBitmap
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.pelrolix.music.ui.theme.Accent
import org.pelrolix.music.ui.theme.NyaoColors

/** Colours for a screen built around a cover: [accent] highlights, [container] the backdrop, [sub] secondary text. */
data class CoverPalette(
    val accent: Color,
    val onAccent: Color,
    val container: Color,
    val onContainer: Color,
    val surface: Color,
    val sub: Color,
) {
    companion object {
        /** One hue at the cover's saturation (kept moderate), at dark-theme tones. */
        fun of(hue: Float, saturation: Float): CoverPalette {
            // Saturation is capped at 0.6, and the other roles scale it down from there: a cover
            // at 0.9 gives an accent at 0.6 and a container at 0.48.
            val s = saturation.coerceIn(0f, 0.6f)
            return CoverPalette(
                accent = Color.hsv(hue, s, 0.9f),
                onAccent = Color.hsv(hue, s, 0.16f),
                container = Color.hsv(hue, s * 0.8f, 0.28f),
                onContainer = Color.hsv(hue, s * 0.2f, 0.95f),
                surface = Color.hsv(hue, s * 0.6f, 0.15f),
                sub = Color.hsv(hue, s * 0.3f, 0.75f),
            )
        }

        /** Without a cover: the current accent. */
        fun accent(): CoverPalette = Accent.palette.let {
            CoverPalette(it.accent, it.onAccent, it.container, it.onContainer, it.tonal, NyaoColors.muted)
        }
    }
}

/** The palette of the cover at [url] (the accent's while it loads, or without one); [animate] blends changes. */
@Composable
fun rememberCoverPalette(url: String?, animate: Boolean = true): CoverPalette {
    val context = LocalContext.current
    var found by remember { mutableStateOf<CoverPalette?>(null) }
    // Keyed on url: the old palette stays until the new one is ready, and a null URL or failed
    // load sets found to null, which means the accent palette.
    LaunchedEffect(url) { found = url?.let { coverPalette(context, it) } }
    val target = found ?: CoverPalette.accent()
    // Without animation the target is returned as is, so changes jump at once.
    if (!animate) return target
    // All six colours share one 450 ms tween, so they blend together.
    val d = tween<Color>(450)
    val accent by animateColorAsState(target.accent, d, label = "cp-accent")
    val onAccent by animateColorAsState(target.onAccent, d, label = "cp-onAccent")
    val container by animateColorAsState(target.container, d, label = "cp-container")
    val onContainer by animateColorAsState(target.onContainer, d, label = "cp-onContainer")
    val surface by animateColorAsState(target.surface, d, label = "cp-surface")
    val sub by animateColorAsState(target.sub, d, label = "cp-sub")
    return CoverPalette(accent, onAccent, container, onContainer, surface, sub)
}

/** Loads the cover small and takes its mean hue, weighted by how vivid each pixel is; null if it fails. */
private suspend fun coverPalette(context: Context, url: String): CoverPalette? = try {
    // Hardware bitmaps cannot be read pixel by pixel, so they are turned off; the image is then
    // scaled to 24 by 24, giving 576 pixels to scan.
    val request = ImageRequest.Builder(context).data(url).size(32).allowHardware(false).build()
    (context.imageLoader.execute(request) as? SuccessResult)?.image?.toBitmap(24, 24)
        ?.let { withContext(Dispatchers.Default) { paletteOf(it) } }
} catch (e: CancellationException) {
    // Rethrown so cancelling the effect still stops the load; any other failure gives null.
    throw e
} catch (e: Exception) {
    null
}

private fun paletteOf(b: Bitmap): CoverPalette {
    val hsv = FloatArray(3)
    var x = 0.0
    var y = 0.0
    var sat = 0f
    for (i in 0 until b.width) for (j in 0 until b.height) {
        android.graphics.Color.colorToHSV(b.getPixel(i, j), hsv)
        // Each pixel is weighted by saturation times value, so grey and dark pixels barely move
        // the hue.
        val w = hsv[1] * hsv[2]
        // Hues are summed as angles on a circle, so hues of 350 and 10 average to 0 rather than
        // 180.
        val a = Math.toRadians(hsv[0].toDouble())
        x += cos(a) * w
        y += sin(a) * w
        // Saturation is a plain, unweighted mean over all pixels.
        sat += hsv[1]
    }
    // atan2 returns -180 to 180 degrees; adding 360 and taking the remainder maps it to 0 to 360.
    // For an all-grey image x and y stay 0 and the hue comes out 0.
    val hue = ((Math.toDegrees(atan2(y, x)) + 360) % 360).toFloat()
    // The product of width and height is kept at least 1, so an empty bitmap does not divide by
    // zero; a 24 by 24 bitmap divides by 576.
    return CoverPalette.of(hue, sat / (b.width * b.height).coerceAtLeast(1))
}
