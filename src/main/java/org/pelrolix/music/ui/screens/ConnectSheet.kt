/*
 * Lists the devices on the account in a sheet and lets the user control the ones other than this
 * one. On first composition the list is loaded, then live events are collected. Both steps are
 * handed the same remembered MutableState that the rows read. Commands, hand-off and volume
 * changes run in the sheet's coroutine scope, so closing the sheet cancels any still in flight.
 * Failed commands are reported as messages through the AppModel.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.pelrolix.music.data.ConnectDevice
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Live
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Hint
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.theme.NyaoColors

/** Loads the account's devices, online first; a failure leaves the list and sets [error]. */
internal suspend fun connectSheetLoad(devices: MutableState<List<ConnectDevice>>, error: MutableState<String>) {
    // Sorted with ConnectDeviceOnlineComparator. A success also clears any earlier error, while a
    // failure keeps the last good list on screen. An exception without a message falls back to the
    // fixed text.
    runCatching { Repo.cloud.connectDevices() }
        .onSuccess { devices.value = it.sortedWith(ConnectDeviceOnlineComparator()); error.value = "" }
        .onFailure { error.value = it.message ?: "Устройства не загрузились" }
}

/** Sends [cmd] to [d] in [scope]; a failure becomes a message. */
internal fun connectSheetCmd(scope: CoroutineScope, model: AppModel, d: ConnectDevice, cmd: String, args: JSONObject = JSONObject()) {
    // Fire-and-forget: the caller gets no result, and an error reaches the user only as a message
    // that names the device.
    scope.launch {
        runCatching { connectSheetCmdAction(d, cmd, args) }
            .onFailure { model.message(it.message ?: "«${d.device}» не ответило") }
    }
}

/** Connect: the account's devices, kept live by its events; the others take commands, volume and "play here". */
@Composable
internal fun ConnectSheet(model: AppModel, onClose: () -> Unit) {
    val devices = remember { mutableStateOf(emptyList<ConnectDevice>()) }
    val error = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Runs once. The load completes before live events start being collected, and collection
    // continues until the flow ends or the sheet leaves composition and the effect is cancelled.
    LaunchedEffect(Unit) {
        connectSheetLoadAction(devices, error)
        Live.events.collect(ConnectSheetCollector(devices))
    }
    // The empty clickable(null, null) swallows taps on the sheet body without a ripple, so they do
    // not fall through to whatever lies behind it.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)).background(NyaoColors.s1)
            .clickable(null, null) {}.navigationBarsPadding().padding(vertical = 12.dp),
    ) {
        Row(Modifier.padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Устройства", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
            IconButton(onClick = onClose) { Icon(NyaoIcons.close, "Закрыть") }
        }
        // An empty string means no error, so the hint disappears once a later load succeeds.
        if (error.value.isNotEmpty()) Hint(error.value)
        // Keying by deviceId keeps each row's remembered slider state with its device when the
        // list is reordered or refreshed.
        devices.value.forEach { d -> key(d.deviceId) { ConnectDeviceRow(model, d, scope, onClose) } }
    }
}

@Composable
private fun ConnectDeviceRow(model: AppModel, d: ConnectDevice, scope: CoroutineScope, onClose: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp)) {
        Text(if (d.current) "${d.device} · это устройство" else d.device, style = MaterialTheme.typography.titleSmall)
        // The online status and the track, if any, joined with " · "; listOfNotNull drops the
        // track part when nothing is playing.
        Text(
            listOfNotNull(if (d.online) "в сети" else "не в сети", d.track?.let { "${it.title} — ${it.artist}" }).joinToString(" · "),
            style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // This device, and any device with no track, get only the two text lines. Controls appear
        // only for another device that has something loaded.
        if (d.current || d.track == null) return@Column
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = { connectSheetCmd(scope, model, d, "prev") }) { Text("⏮") }
            IconButton(onClick = { connectSheetCmd(scope, model, d, "toggle") }) {
                Icon(if (d.playing) NyaoIcons.pause else NyaoIcons.playArrow, if (d.playing) "Пауза" else "Играть")
            }
            IconButton(onClick = { connectSheetCmd(scope, model, d, "next") }) { Text("⏭") }
            TextButton(onClick = { scope.launch { connectSheetHandoffAction(d, onClose, scope, model) } }) { Text("Играть здесь") }
        }
        d.volume?.let { v ->
            var vol by remember(v) { mutableFloatStateOf(v.toFloat()) }
            var job by remember { mutableStateOf<Job?>(null) }
            // The Slider uses its default range of 0 to 1. Each change cancels the previous volume
            // job before launching a new one, so during a drag only the latest value is still
            // being sent.
            Slider(vol, { vol = it; job?.cancel(); job = scope.launch { connectSheetVolumeAction(d, it, scope, model) } })
        }
    }
}
