/*
 * Defines fixed composable lambdas with Russian labels for button content and for question-style
 * titles, plus a text renderer for animated content capped at three lines with an ellipsis. As
 * top-level values, each lambda is created once and can be handed to a composable slot without
 * being rebuilt. The RowScope receivers fit Material button content slots.
 */
package org.pelrolix.music.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

val addButtonText: @Composable RowScope.() -> Unit = { Text("Добавить") }

/**
 * Shows the same label as cancelLoginButton, but both stay separate values.
 */
val cancelTextButton: @Composable RowScope.() -> Unit = { Text("Отмена") }

val addFriendQuestion: @Composable () -> Unit = { Text("Добавить в друзья?") }

val loginButton: @Composable RowScope.() -> Unit = { Text("Войти") }

val cancelLoginButton: @Composable RowScope.() -> Unit = { Text("Отмена") }

val enterRoomQuestion: @Composable () -> Unit = { Text("Войти в комнату?") }

/** Текст внутри AnimatedContent: не больше трёх строк, с многоточием. */
val animatedContentText: @Composable AnimatedContentScope.(String) -> Unit = { text ->
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
        style = MaterialTheme.typography.bodyMedium,
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
    )
}
