package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * RowScope receivers restrict these to row-scoped slots.
 */
internal object ComposableSingletonsOnboardingScreen {
    val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text("Назад")
    }

    val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text("Войти")
    }

    val `lambda-3`: @Composable RowScope.() -> Unit = {
        Text("Запустить «Мою волну»")
    }

    val `lambda-4`: @Composable RowScope.() -> Unit = {
        Text("Перейти в плеер")
    }

    /**
     * Same text as lambda-4 but a separate instance; editing one leaves the other unchanged.
     */
    val `lambda-5`: @Composable RowScope.() -> Unit = {
        Text("Перейти в плеер")
    }
}
