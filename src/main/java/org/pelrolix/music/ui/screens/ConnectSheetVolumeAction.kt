/*
 * Sends a device volume change as a JSON command after a short pause.
 */
package org.pelrolix.music.ui.screens

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.json.JSONObject
import org.pelrolix.music.data.ConnectDevice
import org.pelrolix.music.ui.AppModel

/**
 * If the coroutine is cancelled during the 250 ms delay, no command is sent.
 */
internal suspend fun connectSheetVolumeAction(d: ConnectDevice, v: Float, scope: CoroutineScope, model: AppModel) { delay(250); connectSheetCmd(scope, model,d, "volume", JSONObject().put("volume", v.toDouble())) }
