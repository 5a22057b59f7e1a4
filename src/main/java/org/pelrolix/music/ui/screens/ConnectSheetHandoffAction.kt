/*
 * Hands playback from a remote device to this player, pauses the remote device, then closes the
 * sheet.
 */
package org.pelrolix.music.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.pelrolix.music.data.ConnectDevice
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel

/**
 * Refetches the device list on IO to get a fresh position; if the fetch fails or the id is not in
 * it, the passed device is used.
 */
internal suspend fun connectSheetHandoffAction(d: ConnectDevice, onClose: () -> Unit, scope: CoroutineScope, model: AppModel) { val dev = runCatching { withContext(Dispatchers.IO) { Repo.cloud.connectDevices() } }.getOrNull()?.firstOrNull { it.deviceId == d.deviceId } ?: d; val t = dev.track ?: d.track!!; PlayerConnection.handoff(t, dev.livePosition(), dev.queue, "С «${d.device}»"); connectSheetCmd(scope, model,d, "pause"); onClose() }
