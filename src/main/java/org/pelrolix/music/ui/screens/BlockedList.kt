package org.pelrolix.music.ui.screens

import androidx.compose.runtime.Composable
import org.pelrolix.music.ui.AppModel

@Composable
internal fun BlockedList(model: AppModel) {
}
