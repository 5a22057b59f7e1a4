/*
 * Holds composable lambdas for onboarding buttons as object fields, each created once and reused;
 * every one renders a single fixed Text label inside a button's RowScope content slot.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOnboardingScreen {
    val backButton: @Composable RowScope.() -> Unit = {
        Text("Назад")
    }

    val loginButton: @Composable RowScope.() -> Unit = {
        Text("Войти")
    }

    /**
     * Labels are hard-coded literals, not string resources, so text changes are made here.
     */
    val startWaveButton: @Composable RowScope.() -> Unit = {
        Text("Запустить «Мою волну»")
    }

    val goToPlayerButton: @Composable RowScope.() -> Unit = {
        Text("Перейти в плеер")
    }

    /**
     * Same text as goToPlayerButton but a separate instance; editing one leaves the other unchanged.
     */
    val goToPlayerAfterLoginButton: @Composable RowScope.() -> Unit = {
        Text("Перейти в плеер")
    }
}
