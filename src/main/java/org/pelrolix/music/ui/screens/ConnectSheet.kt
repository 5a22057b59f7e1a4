package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.pelrolix.music.data.ConnectDevice
import org.pelrolix.music.data.Repo
import org.pelrolix.music.ui.AppModel

/** Loads the account's devices, online first; a failure leaves the list and sets [error]. */
internal suspend fun connectSheetLoad(devices: MutableState<List<ConnectDevice>>, error: MutableState<String>) {
    runCatching { Repo.cloud.connectDevices() }
        .onSuccess { devices.value = it.sortedWith(ConnectDeviceOnlineComparator()); error.value = "" }
        .onFailure { error.value = it.message ?: "Устройства не загрузились" }
}

/** Sends [cmd] to [d] in [scope]; a failure becomes a message. */
internal fun connectSheetCmd(scope: CoroutineScope, model: AppModel, d: ConnectDevice, cmd: String, args: JSONObject = JSONObject()) {
    scope.launch {
        runCatching { connectSheetCmdAction(d, cmd, args) }
            .onFailure { model.message(it.message ?: "«${d.device}» не ответило") }
    }
}
