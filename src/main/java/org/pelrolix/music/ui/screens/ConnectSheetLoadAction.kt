/*
 * Fills the device and error states by delegating to connectSheetLoad.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.runtime.MutableState
import org.pelrolix.music.data.ConnectDevice

internal suspend fun connectSheetLoadAction(devices: MutableState<List<ConnectDevice>>, error: MutableState<String>) {
    connectSheetLoad(devices, error)
}
