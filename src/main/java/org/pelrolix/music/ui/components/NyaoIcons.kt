/*
 * Builds every icon once as an ImageVector from SVG path-data strings, with the paint and stroke
 * settings applied in one helper. The public vals are created when the object is first used and
 * never change afterwards. Each path is painted black, and an Icon's tint replaces that colour
 * when it draws the vector.
 */
package org.pelrolix.music.ui.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/** The app's icons, drawn on a 24×24 grid: 2-px rounded strokes, or filled where [fill]. */
object NyaoIcons {
    /**
     * Each string becomes one path. Fill and stroke exclude each other, so a filled icon has no
     * outline and a stroked icon has no fill. The viewport matches the 24 dp size, so one path
     * unit is one dp.
     */
    private fun icon(name: String, vararg paths: String, fill: Boolean = false): ImageVector =
        ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f).apply {
            // Every path of an icon shares the same paint, width, cap and join; an icon cannot mix
            // filled and stroked parts.
            for (d in paths) addPath(
                addPathNodes(d),
                fill = if (fill) SolidColor(Color.Black) else null,
                stroke = if (fill) null else SolidColor(Color.Black),
                strokeLineWidth = 2f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }.build()

    /**
     * Path data has no circle command, so a circle is drawn as two half-arcs: start at the left
     * edge, arc 2r to the right, then arc back and close. For circle(12f, 12f, 9f) this gives M3.0
     * 12.0a9.0 9.0 0 1 0 18.0 0a9.0 9.0 0 1 0 -18.0 0z.
     */
    private fun circle(x: Float, y: Float, r: Float) = "M${x - r} ${y}a$r $r 0 1 0 ${2 * r} 0a$r $r 0 1 0 ${-2 * r} 0z"

    /**
     * A shaft plus an open head; the head's corner lands on the shaft's end at x 5.
     */
    val arrowBack = icon("arrowBack", "M19 12H5", "M11 6l-6 6 6 6")
    val chevronRight = icon("chevronRight", "M9 6l6 6-6 6")
    val close = icon("close", "M6 6l12 12", "M18 6L6 18")
    val search = icon("search", circle(10.5f, 10.5f, 6.5f), "M15.5 15.5L20 20")
    val block = icon("block", circle(12f, 12f, 9f), "M5.6 5.6l12.8 12.8")
    val download = icon("download", "M12 4v11", "M7 10l5 5 5-5", "M5 20h14")
    val downloadDone = icon("downloadDone", "M5 11l4 4 10-10", "M5 20h14")
    val edit = icon("edit", "M4 20h4L19 9l-4-4L4 16z", "M13 7l4 4")
    /**
     * Filled, so the three radius-2 circles render as solid dots rather than 2-px rings.
     */
    val moreVert = icon("moreVert", circle(12f, 5f, 2f), circle(12f, 12f, 2f), circle(12f, 19f, 2f), fill = true)
    val nfc = icon("nfc", "M7 9a4 4 0 0 1 0 6", "M10.5 6.5a8 8 0 0 1 0 11", "M14 4a12 12 0 0 1 0 16")
    val personAdd = icon("personAdd", circle(9f, 8f, 3.5f), "M3 20c0-3.3 2.7-6 6-6s6 2.7 6 6", "M19 8v6", "M16 11h6")
    /**
     * Same head and shoulders as personAdd but only the horizontal bar, which reads as a minus.
     */
    val personRemove = icon("personRemove", circle(9f, 8f, 3.5f), "M3 20c0-3.3 2.7-6 6-6s6 2.7 6 6", "M16 11h6")
    val playArrow = icon("playArrow", "M8 5v14l11-7z", fill = true)
    val pause = icon("pause", "M7 5h3.5v14H7z", "M13.5 5H17v14h-3.5z", fill = true)
    /**
     * Three finder squares plus small marks; the last two strings are open segments that only the
     * stroke shows.
     */
    val qrCode = icon("qrCode", "M4 4h6v6H4z", "M14 4h6v6h-6z", "M4 14h6v6H4z", "M14 14h2v2h-2z", "M18 18h2v2h-2z", "M18 14h2", "M14 20h2")
    val share = icon("share", circle(18f, 5f, 2.5f), circle(6f, 12f, 2.5f), circle(18f, 19f, 2.5f), "M8.2 10.8l7.6-4.4", "M8.2 13.2l7.6 4.4")
    val swapHoriz = icon("swapHoriz", "M4 8h15", "M15 4l4 4-4 4", "M20 16H5", "M9 12l-4 4 4 4")
    /**
     * q draws one arc from x 2 to 7, and each t mirrors the previous control point, so the line
     * alternates up and down in 5-unit steps to x 22. The three strings repeat this at heights 7,
     * 12 and 17.
     */
    val waves = icon("waves", "M2 7q2.5-3 5 0t5 0t5 0t5 0", "M2 12q2.5-3 5 0t5 0t5 0t5 0", "M2 17q2.5-3 5 0t5 0t5 0t5 0")
    val home = icon("home", "M4 11l8-7 8 7", "M6 9.5V20h12V9.5", "M10 20v-5h4v5")
    /**
     * Two upright rectangles plus a leaning quadrilateral as the third.
     */
    val library = icon("library", "M5 4h3v16H5z", "M10 4h3v16h-3z", "M15.5 5.2l2.9-.8 3.6 15-2.9.8z")
    val people = icon("people", circle(9f, 8f, 3f), "M3 19c0-3 2.7-5 6-5s6 2 6 5", "M15.5 5.3a2.7 2.7 0 0 1 0 5.4", "M17 14c2.4.4 4 2.3 4 5")
    /**
     * Two rings around the centre and eight short spokes, four straight and four diagonal.
     */
    val settings = icon("settings", circle(12f, 12f, 2.5f), circle(12f, 12f, 6.5f),
        "M12 2.5v3", "M12 18.5v3", "M2.5 12h3", "M18.5 12h3", "M5.3 5.3l2.1 2.1", "M16.6 16.6l2.1 2.1", "M5.3 18.7l2.1-2.1", "M16.6 7.4l2.1-2.1")
}
