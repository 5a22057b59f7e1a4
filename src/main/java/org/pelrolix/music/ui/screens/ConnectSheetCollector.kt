package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject
import org.pelrolix.music.data.ConnectDevice
import org.pelrolix.music.data.Repo

// Merges live "now" updates into the device list, keeping the last-seen time of a known device.
internal class ConnectSheetCollector(private val devices: MutableState<List<ConnectDevice>>) : FlowCollector<JSONObject> {
    override suspend fun emit(event: JSONObject) {
        if (event.optString("type") != "now") return
        // The incoming message is modified in place, and every device parsed from a "now" update
        // is marked online.
        val d = Repo.cloud.parseDevice(event.put("online", true))
        val cur = devices.value
        devices.value = when {
            // An unseen device is appended at the end; a known one is replaced where it
            // stands, so list order stays stable.
            cur.none { it.deviceId == d.deviceId } -> cur + d
            else -> cur.map { if (it.deviceId == d.deviceId) d.copy(lastSeen = it.lastSeen) else it }
        }
    }
}
