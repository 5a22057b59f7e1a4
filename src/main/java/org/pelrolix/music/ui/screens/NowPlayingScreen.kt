package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Top-level lambdas are created once and shared by every call site, so passing them as slot
 * content gives the same instance on each recomposition.
 */
private val playNext: @Composable () -> Unit = {
	Text("Играть следующим")
}

private val moveUp: @Composable () -> Unit = {
	Text("Выше")
}

private val moveDown: @Composable () -> Unit = {
	Text("Ниже")
}

private val removeFromQueue: @Composable () -> Unit = {
	Text("Убрать из очереди")
}

private val similarRadio: @Composable () -> Unit = {
	Text("Похожее · радио по треку")
}

private val sendToFriend: @Composable () -> Unit = {
	Text("Отправить другу")
}

private val playAgain: @Composable () -> Unit = {
	Text("Играть снова")
}

private val playNextAlt: @Composable () -> Unit = {
	Text("Играть следующим")
}

private val similarRadioAlt: @Composable () -> Unit = {
	Text("Похожее · радио по треку")
}

/**
 * The padding is applied before the height, so the spacer is the navigation-bar inset plus 28dp. A
 * 48dp bar gives 76dp.
 */
private val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
	Spacer(Modifier.navigationBarsPadding().height(28.dp))
}

/**
 * The RowScope receiver matches a button's content slot.
 */
private val copyButtonLabel: @Composable RowScope.() -> Unit = {
	Text("Скопировать")
}

private val artistButtonLabel: @Composable RowScope.() -> Unit = {
	Text("Исполнитель")
}

private val friendButtonLabel: @Composable RowScope.() -> Unit = {
	Text("Другу")
}

private val albumButtonLabel: @Composable RowScope.() -> Unit = {
	Text("Альбом")
}
