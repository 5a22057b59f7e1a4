/*
 * Shows how much storage the app uses, as a segmented ring with the total in its centre, one row
 * per category, and a list of downloaded playlists. StorageCard keeps the measured Usage in state
 * and recomputes it on the IO dispatcher whenever its tick counter or the downloaded-track count
 * changes. The clear actions receive that counter, and deleting downloads goes through a
 * confirmation dialog. The four segment values always go to the ring, the rows and the colour list
 * in the same order: audio cache, downloads, covers, data. Sizes are measured by summing files
 * recursively and then subtracting the known caches from the app folders.
 */
package org.pelrolix.music.ui.screens

import android.content.Context
import android.os.StatFs
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil3.SingletonImageLoader
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.pelrolix.music.playback.Offline
import org.pelrolix.music.playback.PlaybackCache
import org.pelrolix.music.playback.plural
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.theme.Look
import org.pelrolix.music.ui.theme.NyaoColors
import org.pelrolix.music.ui.theme.tabular

/**
 * Сколько места занимает приложение: разбивка по категориям и сегментное
 * колечко. Размеры считаются на Dispatchers.IO; «данные» — это объём папок
 * приложения за вычетом кэша аудио, скачанного и обложек.
 */
@Composable
fun StorageCard() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var usage by remember { mutableStateOf<Usage?>(null) }
    // A plain counter that is only used as an effect key; the clear helpers receive it so that a
    // change to its value reloads the usage.
    val tick = remember { mutableIntStateOf(0) }
    var confirmWipe by remember { mutableStateOf(false) }
    val offline by Offline.state.collectAsState()

    // Restarts on either key, so bumping tick or a change in the number of downloaded tracks
    // replaces usage with a fresh result of loadUsage(ctx) computed off the main thread.
    LaunchedEffect(tick.intValue, offline.tracks.size) {
        usage = withContext(Dispatchers.IO) { loadUsage(ctx) }
    }

    val mono = Look.current.mono
    // Four colours whose indexes match the order of segs and of the category rows below: index 0
    // is the audio cache and index 3 is app data.
    val segColors = if (mono)
        listOf(
            Color(0xFFF2F2F3), // кэш — светлый
            Color(0xFFA5A5AC), // загрузки
            Color(0xFF6A6A72), // обложки
            Color(0xFF3A3A3F),
        ) // данные
    else
        listOf(NyaoColors.lavender, Color(0xFF7CE0C3), Color(0xFFFFD60A), Color(0xFFFFB4A8))

    val u = usage
    // Пока подсчёт не пришёл, сегментов нет и кольцо пустое.
    val segs = if (u == null) emptyList() else listOf(u.audio, u.offline, u.covers, u.data)

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(200.dp), contentAlignment = Alignment.Center) {
            Donut(segs, segColors, Modifier.size(200.dp))
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    if (u == null) "…" else formatBytes(u.total),
                    style = MaterialTheme.typography.headlineMedium.tabular,
                )
                Text(
                    "занимает Nyao",
                    style = MaterialTheme.typography.bodySmall,
                    color = NyaoColors.muted,
                )
            }
        }
        if (u != null) {
            Text(
                "Свободно на телефоне: ${formatBytes(u.free)}",
                style = MaterialTheme.typography.bodySmall,
                color = NyaoColors.muted,
                textAlign = TextAlign.Center,
            )
        }
    }

    // Строки категорий на общей подложке с тонкими разделителями.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(MaterialTheme.colorScheme.surfaceContainer),
    ) {
        // Passing u?.audio makes the row show "…" and keeps its button disabled until the first
        // measurement arrives.
        UsageRow(
            segColors[0], "Кэш прослушанного", u?.audio,
            "До ${formatBytes(PlaybackCache.MAX_BYTES)}, старое удаляется само. " +
                "Повторно трек играет с диска.",
            "Очистить", onAction = {
                scope.launch { refreshAfterPlaybackClear(ctx, tick) }
            },
        )
        // The text uses plural to pick the Russian word form for the track count, and the delete
        // button is hidden entirely when nothing is downloaded.
        UsageRow(
            segColors[1], "Скачанное", u?.offline,
            "${offline.tracks.size} ${plural(offline.tracks.size, "трек", "трека", "треков")} без интернета, само не удаляется.",
            if (offline.tracks.isNotEmpty()) "Удалить" else null,
            onAction = { confirmWipe = true },
        )
        UsageRow(
            segColors[2], "Обложки", u?.covers,
            "Картинки альбомов и плейлистов — чтобы ленты открывались быстро.",
            "Очистить", onAction = {
                scope.launch { clearImageCaches(ctx, tick) }
            },
        )
        UsageRow(
            segColors[3], "Данные приложения", u?.data,
            "Медиатека, настройки, история. Очищаются только вместе с приложением.",
            null, last = true, onAction = {},
        )
    }

    // The card is only composed when there are downloaded playlists or progress entries, but the
    // rows come only from playlists.
    if (offline.playlists.isNotEmpty() || offline.progress.isNotEmpty()) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(28.dp))
                .background(MaterialTheme.colorScheme.surfaceContainer)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Скачанные плейлисты", style = MaterialTheme.typography.titleSmall)
            // Each playlist entry is destructured into its key and display name, and the key is
            // used to look up an optional progress pair such as 3 to 12, which is shown as
            // "качается 3/12".
            offline.playlists.forEach { (playlist, name) ->
                val prog = offline.progress[playlist]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(segColors[1]))
                    Text(
                        name,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f).padding(start = 10.dp),
                        maxLines = 1,
                    )
                    Text(
                        if (prog != null) "качается ${prog.first}/${prog.second}" else "готово",
                        style = MaterialTheme.typography.bodySmall,
                        color = NyaoColors.muted,
                    )
                }
            }
        }
    }

    if (confirmWipe) {
        // On confirm, the dialog is closed first, then Offline.removeAll() runs and
        // refreshAfterDelay gets the tick; the title, text and both button contents come from
        // ComposableSingletonsStorageScreen.
        AlertDialog(
            onDismissRequest = { confirmWipe = false },
            title = ComposableSingletonsStorageScreen.deleteDownloadsTitle,
            text = ComposableSingletonsStorageScreen.deleteDownloadsText,
            confirmButton = {
                TextButton(onClick = {
                    confirmWipe = false
                    Offline.removeAll()
                    scope.launch { refreshAfterDelay(tick) }
                }, content = ComposableSingletonsStorageScreen.deleteButton)
            },
            dismissButton = {
                TextButton(onClick = { confirmWipe = false }, content = ComposableSingletonsStorageScreen.cancelButton)
            },
        )
    }
}

/** Кольцо из сегментов: по арке на каждую ненулевую часть, с зазорами
 * между ними. Под сегментами всегда лежит нейтральное кольцо, а при
 * нулевой сумме рисуется только оно.
 */
@Composable
private fun Donut(
    parts: List<Long>,
    colors: List<Color>,
    modifier: Modifier = Modifier,
) {
    // Сегменты вырастают, когда появляются данные.
    val reveal = remember { Animatable(0f) }
    // Keyed on emptiness, so the 900 ms grow animation runs once, when the first non-empty list
    // arrives, and does not replay on later size updates.
    LaunchedEffect(parts.isNotEmpty()) {
        if (parts.isNotEmpty()) reveal.animateTo(1f, tween(900))
    }
    val track = NyaoColors.s3
    Canvas(modifier) {
        // The stroke is centred on the oval, so insetting by half its width on each side keeps the
        // whole 22 dp band inside the canvas.
        val stroke = 22.dp.toPx()
        val inset = stroke / 2
        val oval = Size(size.width - stroke, size.height - stroke)
        val cap = StrokeCap.Butt

        // Нейтральное кольцо рисуется всегда — это и есть «пусто».
        drawArc(track, 0f, 360f, false, Offset(inset, inset), oval, style = Stroke(stroke))

        val total = parts.sum()
        // This guard also prevents a division by zero in the proportional split below.
        if (total <= 0L) return@Canvas // полный ноль — больше ничего

        // Короткие сегменты дотягиваются до минимальной длины в 4°,
        // недостающее забирается у крупных пропорционально их размеру.
        val nonZero = parts.mapIndexedNotNull { i, v -> if (v > 0) i else null }
        // A 6° gap is placed after each segment only when at least two segments are non-zero, so a
        // single category closes the full circle.
        val gap = if (nonZero.size > 1) 6f else 0f
        // Each non-zero part gets its share of the revealed sweep minus all gaps. For example,
        // with parts 990 and 10 and reveal at 1, 348° is split into 344.52° and 3.48°.
        val base = nonZero.map { i -> parts[i].toFloat() / total * (360f * reveal.value - gap * nonZero.size) }
        // The total shortfall below the 4° minimum, which is 0.52° in that example.
        val need = base.sumOf { (4f - it).coerceAtLeast(0f).toDouble() }.toFloat()
        // The combined size of the segments that can give up angle, clamped to at least 1 so that
        // the division below stays finite when none exceed 4°.
        val donors = base.filter { it > 4f }.sum().coerceAtLeast(1f)
        var angle = -90f
        base.forEachIndexed { k, b ->
            val sweep = if (b <= 4f) 4f else b - b / donors * need
            // Drawing starts at −90°, which is the top of the ring, and half a gap is offset on
            // each side, so the gaps sit symmetrically between the arcs.
            if (sweep > 0f) drawArc(colors[nonZero[k]], angle + gap / 2, sweep.coerceAtLeast(0.5f), false,
                Offset(inset, inset), oval, style = Stroke(stroke, cap = cap))
            angle += sweep + gap
        }
    }
}

@Composable
private fun UsageRow(
    color: Color,
    title: String,
    bytes: Long?,
    hint: String,
    action: String?,
    last: Boolean = false,
    onAction: () -> Unit,
) {
    Column {
        Row(
            Modifier.fillMaxWidth().padding(start = 18.dp, end = 10.dp, top = 14.dp, bottom = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(Modifier.size(14.dp).clip(CircleShape).background(color))
            Column(Modifier.weight(1f).padding(start = 14.dp, end = 8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
                    Text(
                        bytes?.let { formatBytes(it) } ?: "…",
                        style = MaterialTheme.typography.titleSmall.tabular,
                    )
                }
                Text(hint, style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted)
            }
            // The button is enabled only for a known, positive size, so it stays disabled while
            // the size is still null or when it is zero.
            if (action != null) TextButton(onAction, Modifier.bouncy(), enabled = (bytes ?: 0L) > 0L) { Text(action) }
        }
        // The 46 dp indent equals the 18 dp start padding, the 14 dp dot and the 14 dp text
        // padding, so the divider lines up under the text rather than the dot.
        if (!last) Box(
            Modifier.padding(start = 46.dp).fillMaxWidth().height(1.dp)
                .background(MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f)),
        )
    }
}

/**
 * Sums file lengths recursively, returning 0 for a null or missing path and for a directory whose
 * listFiles() returns null.
 */
private fun dirSize(f: File?): Long {
    if (f == null || !f.exists()) return 0
    if (f.isFile) return f.length()
    return f.listFiles()?.sumOf { dirSize(it) } ?: 0L
}

// Каждый размер считается отдельно; если какой-то не удалось узнать, он считается нулём.
internal fun measure(ctx: Context): Usage {
    val audio = runCatching { PlaybackCache.sizeBytes(ctx) }.getOrDefault(0L)
    val offline = runCatching { Offline.sizeBytes(ctx) }.getOrDefault(0L)
    val covers = runCatching { SingletonImageLoader.get(ctx).diskCache?.size ?: 0L }.getOrDefault(0L)
    // Всё остальное в папках приложения — его собственные данные.
    val data = (dirSize(ctx.filesDir) + dirSize(ctx.cacheDir) - audio - offline - covers).coerceAtLeast(0L)
    // The free space is the space available to the app on the filesystem that holds filesDir.
    val free = runCatching { StatFs(ctx.filesDir.path).availableBytes }.getOrDefault(0L)
    return Usage(audio, offline, covers, data, free)
}

/**
 * Uses binary units. Megabytes and kilobytes use integer division, so 1 572 864 bytes shows as "1
 * МБ". Only gigabytes show a decimal, formatted with the Russian locale, so 1 610 612 736 bytes
 * shows as "1,5 ГБ".
 */
fun formatBytes(b: Long): String = when {
    b >= 1073741824L -> String.format(Locale("ru"), "%.1f ГБ", b / 1073741824.0)
    b >= 1048576L -> "${b / 1048576L} МБ"
    b >= 1024L -> "${b / 1024L} КБ"
    else -> "$b Б"
}
