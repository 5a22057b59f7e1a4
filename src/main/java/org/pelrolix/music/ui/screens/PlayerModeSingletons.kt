/*
 * Keeps fixed pieces of player-screen UI as composable lambdas held in one object, so each lambda
 * is created once and callers pass the same reference to list, button and dialog slots. The
 * receiver type decides where each one fits: LazyItemScope lambdas go into lazy list items,
 * RowScope lambdas into row-shaped slots such as button content, and receiverless lambdas into any
 * composable slot.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object PlayerModeSingletons {
    // List items
    val outageBannerItem: @Composable LazyItemScope.() -> Unit = { OutageBanner(modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 14.dp)) }
    /**
     * Only the start, top and bottom are padded here; the end stays at 0 dp, so a long heading can
     * run right to the trailing edge.
     */
    val recentlyListenedTitle: @Composable LazyItemScope.() -> Unit = { Text("Недавно слушал", modifier = Modifier.padding(start = 20.dp, top = 24.dp, end = 0.dp, bottom = 12.dp), style = MaterialTheme.typography.titleLarge) }

    // Button labels
    val mixOfThese: @Composable RowScope.() -> Unit = { Text("Микс из них") }

    val resetToTheme: @Composable RowScope.() -> Unit = { Text("Сбросить к теме") }

    val doneButton: @Composable RowScope.() -> Unit = { Text("Готово") }

    val newNyaoMusicTitle: @Composable () -> Unit = { Text("Новый вид Nyao Music") }

    // Update prompt
    val downloadButton: @Composable RowScope.() -> Unit = { Text("Скачать") }
    val needUpdateText: @Composable () -> Unit = { Text("Нужно обновиться") }

    val oldVersionMessage: @Composable () -> Unit = { Text("Эта версия Nyao Music (0.8 (61)) больше не поддерживается. Скачай свежую — обновление встанет поверх, входы сохранятся.") }

    val nameLabel: @Composable () -> Unit = { Text("Название") }

    val cancelButton: @Composable RowScope.() -> Unit = { Text("Отмена") }
}
