/*
 * Asks the cloud to remove a device, then reloads the device list into devicesState.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.pelrolix.music.data.CloudDevice
import org.pelrolix.music.data.Repo

suspend fun removeAndReloadDevices(device: CloudDevice, devicesState: MutableState<List<CloudDevice>?>) {
    // A failed removal is swallowed, so the reload below still runs.
    runCatching { Repo.cloud.removeDevice(device.id) }
    // If the reload fails, the state becomes null rather than keeping the old list.
    devicesState.value = runCatching { Repo.cloud.devices() }.getOrNull()
}
