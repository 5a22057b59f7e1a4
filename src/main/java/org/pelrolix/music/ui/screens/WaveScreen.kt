package org.pelrolix.music.ui.screens

import androidx.compose.runtime.Composable
import org.pelrolix.music.ui.AppModel

@Composable
fun WaveScreen(model: AppModel) {
    TODO("Screens: Settings (accounts, Last.fm, look, cache and storage, releases, report, update), Account and devices, Stats, Mix builder, My wave")
}
