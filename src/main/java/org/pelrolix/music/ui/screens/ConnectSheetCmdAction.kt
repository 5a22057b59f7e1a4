/*
 * Forwards a command and its JSON arguments to the cloud, addressed by the device id.
 */
package org.pelrolix.music.ui.screens

import org.json.JSONObject
import org.pelrolix.music.data.ConnectDevice
import org.pelrolix.music.data.Repo

internal suspend fun connectSheetCmdAction(d: ConnectDevice, cmd: String, args: JSONObject) { Repo.cloud.connectCmd(d.deviceId, cmd, args) }
