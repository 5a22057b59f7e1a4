/*
 * Holds composable lambdas in object fields, so each is created once and reused as the same
 * instance. Four give a Text label for a button's RowScope content slot; the fifth draws a close
 * icon.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.pelrolix.music.ui.components.NyaoIcons

internal object ComposableSingletonsNyaoAccount {
    val logoutButton: @Composable RowScope.() -> Unit = {
        Text("Выйти")
    }

    val cancelButton: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    val telegramButton: @Composable RowScope.() -> Unit = {
        Text("Telegram")
    }

    val disconnectButton: @Composable RowScope.() -> Unit = {
        Text("Отключить")
    }

    /**
     * Tint is read from MaterialTheme during composition, so it follows the active color scheme.
     */
    val hideHintIcon: @Composable () -> Unit = {
        Icon(
            imageVector = NyaoIcons.close,
            contentDescription = "Скрыть",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
