/*
 * Holds the outage banner's dismiss icon as one stored composable lambda, drawn with a fixed ARGB
 * tint instead of a theme color, with a content description for accessibility services.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.pelrolix.music.ui.components.NyaoIcons

object ServiceStatusSingletons {
    // Dismiss icon of the outage banner
    val hideIcon: @Composable () -> Unit = { Icon(NyaoIcons.close, contentDescription = "Скрыть", tint = Color(0xFFFFD9DE)) }
}
