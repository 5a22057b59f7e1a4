package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import org.pelrolix.music.data.Track
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.CoverPalette
import org.pelrolix.music.ui.components.NyaoIcons

/**
 * Top-level lambdas are created once and shared by every call site, so passing them as slot
 * content gives the same instance on each recomposition.
 */
internal val playNext: @Composable () -> Unit = {
	Text("Играть следующим")
}

internal val moveUp: @Composable () -> Unit = {
	Text("Выше")
}

internal val moveDown: @Composable () -> Unit = {
	Text("Ниже")
}

internal val removeFromQueue: @Composable () -> Unit = {
	Text("Убрать из очереди")
}

internal val similarRadio: @Composable () -> Unit = {
	Text("Похожее · радио по треку")
}

internal val sendToFriend: @Composable () -> Unit = {
	Text("Отправить другу")
}

internal val playAgain: @Composable () -> Unit = {
	Text("Играть снова")
}

internal val playNextAlt: @Composable () -> Unit = {
	Text("Играть следующим")
}

internal val similarRadioAlt: @Composable () -> Unit = {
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

@Composable
fun NowPlayingScreen(model: AppModel, onClose: () -> Unit) {
	TODO("Screens: Now playing (queue, menus, lyrics, track info), the Connect sheet, Together")
}

/**
 * One queue row: a tap runs [onTap], the heart likes, the ⋮ menu shows [queueContent] with its
 * close callback. Played rows are dimmed.
 */
@Composable
internal fun QueueRow(
	model: AppModel,
	track: Track,
	liked: Boolean,
	shape: Shape,
	palette: CoverPalette,
	played: Boolean,
	onTap: () -> Unit,
	queueContent: @Composable (close: () -> Unit) -> Unit,
) {
	var menu by remember { mutableStateOf(false) }
	Row(
		Modifier.padding(horizontal = 12.dp, vertical = 1.dp).fillMaxWidth().clip(shape)
			.background(palette.container).clickable(onClick = onTap)
			.alpha(if (played) 0.55f else 1f).padding(start = 10.dp, top = 6.dp, bottom = 6.dp),
		verticalAlignment = Alignment.CenterVertically,
		horizontalArrangement = Arrangement.spacedBy(12.dp),
	) {
		Cover(track.cover, Modifier.size(44.dp), RoundedCornerShape(10.dp))
		Column(Modifier.weight(1f)) {
			Text(track.title, color = palette.onContainer, style = MaterialTheme.typography.titleSmall,
				maxLines = 1, overflow = TextOverflow.Ellipsis)
			Text(track.artist, color = palette.sub, style = MaterialTheme.typography.bodySmall,
				maxLines = 1, overflow = TextOverflow.Ellipsis)
		}
		IconButton(onClick = { model.like(track, !liked) }) {
			Text(if (liked) "♥" else "♡", color = if (liked) palette.accent else palette.sub)
		}
		Box {
			IconButton(onClick = { menu = true }) { Icon(NyaoIcons.moreVert, "Ещё", tint = palette.sub) }
			DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) { queueContent { menu = false } }
		}
	}
}

/** Corners of row [index] in a group of [size]: round at the group's ends, tight between rows. */
internal fun groupShape(index: Int, size: Int): Shape {
	val top = if (index == 0) 22.dp else 6.dp
	val bottom = if (index == size - 1) 22.dp else 6.dp
	return RoundedCornerShape(topStart = top, topEnd = top, bottomStart = bottom, bottomEnd = bottom)
}
