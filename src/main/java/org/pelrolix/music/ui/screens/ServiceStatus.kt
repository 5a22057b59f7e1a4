/*
 * Two status views are driven by Repo.status: a full-screen maintenance view and an outage banner
 * that the user can close. MaintenanceScreen takes its texts from the maintenance block and uses
 * built-in phrases when those are blank. It reads Offline.state to offer downloaded tracks through
 * PlayerConnection. Its retry button refreshes the status in a coroutine and reports through
 * AppModel.message when maintenance is still active. OutageBanner lists the services in
 * status.outages, leaving out those the user has closed while the banner stays composed, and the
 * private Waves helper draws the maintenance illustration.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.sourceName
import org.pelrolix.music.playback.Offline
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.theme.NyaoColors

/**
 * Экран техобслуживания: скачанные треки можно послушать;
 * «Проверить снова» заново запрашивает статус сервиса.
 * Тексты — из status.maintenance, при пустых показываются запасные.
 */
@Composable
fun MaintenanceScreen(model: AppModel) {
    val status by Repo.status.collectAsState()
    val m = status.maintenance
    val scope = rememberCoroutineScope()
    // Disables the retry button and switches its label while a refresh runs; remember ties it to
    // this composition, so it starts as false again whenever the screen re-enters composition.
    var busy by remember { mutableStateOf(false) }
    val offline by Offline.state.collectAsState()

    // spacedBy with CenterVertically keeps 22 dp gaps and centres the whole stack vertically when
    // it is shorter than the screen.
    Column(
        Modifier
            .fillMaxSize()
            .background(NyaoColors.Ink)
            .padding(horizontal = 28.dp)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(22.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // круглая плашка с волнами
        Box(
            Modifier
                .size(168.dp)
                .clip(CircleShape)
                .background(NyaoColors.tonal),
            contentAlignment = Alignment.Center
        ) {
            // The 104×60 dp drawing area fits inside the 168 dp circle, so the clip never cuts the
            // waves.
            Waves(Modifier.size(width = 104.dp, height = 60.dp))
        }

        Column(
            Modifier,
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ifBlank treats empty and whitespace-only titles alike and shows the fallback in both
            // cases.
            Text(
                m.title.ifBlank { "Скоро вернёмся" },
                style = androidx.compose.material3.MaterialTheme.typography.headlineLarge,
                textAlign = TextAlign.Center
            )
            Text(
                m.text.ifBlank {
                    "Nyao на техобслуживании — чиним сервер. " +
                            "Музыка вернётся сама."
                },
                style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
                color = NyaoColors.muted,
                textAlign = TextAlign.Center
            )
        }
        // The chip appears only for a non-blank value, and the string is shown as given with no
        // formatting.
        if (m.until.isNotBlank()) {
            Row(
                Modifier
                    .height(36.dp)
                    .clip(RoundedCornerShape(18.dp))
                    .background(NyaoColors.hero)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    m.until,
                    color = NyaoColors.onPrimary,
                    style = androidx.compose.material3.MaterialTheme.typography.labelLarge
                )
            }
        }

        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The play button exists only when something is downloaded; playback starts at index 0
            // of the whole offline list.
            if (offline.tracks.isNotEmpty()) {
                Button(
                    onClick = { PlayerConnection.playList(offline.tracks, 0, "Скачанное") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = NyaoColors.lavender,
                        contentColor = NyaoColors.onLavender
                    )
                ) {
                    Icon(NyaoIcons.download, null, Modifier.size(20.dp))
                    // The leading spaces separate the label from the icon, and the count shows how
                    // many tracks will be queued.
                    Text("  Слушать скачанное · ${offline.tracks.size}")
                }
            }
            FilledTonalButton(
                onClick = {
                    busy = true
                    scope.launch {
                        // runCatching turns any failure of refreshStatus into null, so a failed
                        // check shows no message and only re-enables the button.
                        val s = runCatching { Repo.refreshStatus() }.getOrNull()
                        // Reset before the check so the button returns even when no message
                        // follows.
                        busy = false
                        // The message appears only on a successful refresh whose maintenance flag
                        // is exactly true; a false or null flag leaves this handler silent.
                        if (s != null && s.maintenance?.active == true) {
                            model.message("Пока ещё чиним — загляни чуть позже")
                        }
                    }
                },
                enabled = !busy,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
            ) {
                Text(if (busy) "Проверяю…" else "Проверить снова")
            }
        }

        Text(
            "Лайки, плейлисты и входы в сервисы в порядке",
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            color = NyaoColors.outline,
            textAlign = TextAlign.Center
        )
    }
}

/** Три волны разного цвета одна над другой. */
@Composable
private fun Waves(modifier: Modifier = Modifier) {
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // Stroke width is 13% of the height: at 60 dp that is 7.8 dp.
        val stroke = h * 0.13f
        // Each row holds a colour, a vertical offset as a fraction of the height, and an amplitude
        // fraction. Rows are drawn in list order, so later waves paint over earlier ones where
        // they cross.
        val rows = listOf(
            Triple(Color(0xFFFFD60A), -0.12f, 0.26f),
            Triple(NyaoColors.lavender, 0.0f, 0.26f),
            Triple(Color(0xFFFF6A5C), 0.12f, 0.26f)
        )
        for ((color, yOff, amp) in rows) {
            val p = Path()
            // Baselines for a 60 dp height: 0.38·60 = 22.8, 30 and 0.62·60 = 37.2 dp.
            val y0 = h * (0.5f + yOff)
            p.moveTo(w * 0.08f, y0)
            // Each segment ends on y0, so the three cubics join into one line of crest, trough and
            // crest across x from 8% to 92%. Both control points sit h·0.26·1.6 ≈ 25 dp off the
            // baseline. A cubic with equal control offsets reaches 0.75 of that at its middle,
            // about 18.7 dp.
            p.cubicTo(w * 0.2f, y0 - h * amp * 1.6f, w * 0.3f, y0 - h * amp * 1.6f, w * 0.38f, y0)
            p.cubicTo(w * 0.46f, y0 + h * amp * 1.6f, w * 0.56f, y0 + h * amp * 1.6f, w * 0.64f, y0)
            p.cubicTo(w * 0.72f, y0 - h * amp * 1.6f, w * 0.84f, y0 - h * amp * 1.6f, w * 0.92f, y0)
            drawPath(p, color, style = Stroke(stroke, cap = StrokeCap.Round))
        }
    }
}

/**
 * Баннер «сервис сейчас не отвечает». Показывается только для выпавших,
 * закрыть можно.
 */
@Composable
fun OutageBanner(modifier: Modifier = Modifier) {
    val status by Repo.status.collectAsState()
    // Holds the outage entries the user has closed. It lives only while the banner is composed and
    // is not saved anywhere.
    var dismissed by remember { mutableStateOf(setOf<String>()) }
    // A service that goes down after a dismissal is not in the set, so the banner shows again for
    // it alone. A dismissed service that recovers and fails again stays hidden while the set is
    // remembered.
    val down = status.outages.filter { it !in dismissed }
    // With nothing to show, the banner emits no layout at all, so it takes no space.
    if (down.isEmpty()) return

    // sourceName turns each outage entry into its display name, and the names are comma-joined for
    // the headline.
    val list = down.joinToString(", ") { sourceName(it) }
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(Color(0xFF4A2532))
            .padding(start = 16.dp, end = 4.dp, top = 14.dp, bottom = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
            // One logo is shown per down service, in the same order as the names.
            down.forEach { name -> ServiceLogo(name, 36) }
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The verb changes between singular and plural by count: one service takes the
            // singular form, two or more take the plural.
            Text(
                "$list ${if (down.size == 1) "сейчас не отвечает" else "сейчас не отвечают"}",
                style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
                color = Color(0xFFFFD9DE)
            )
            // The pronoun follows the same count rule as the headline verb.
            Text(
                "${if (down.size == 1) "Его" else "Их"} треки в волне и поиске пока пропускаем, " +
                        "остальное работает. Вернётся — подключим сами.",
                style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
                color = Color(0xFFFFD9DE).copy(alpha = 0.85f)
            )
        }
        // Adds every service shown now, not just one, so a single tap hides the banner until an
        // outage outside the set appears.
        IconButton(onClick = { dismissed = dismissed + down }) {
            Text("✕", color = Color(0xFFFFD9DE))
        }
    }
}
