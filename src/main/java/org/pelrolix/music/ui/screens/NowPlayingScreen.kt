/*
 * Renders the full-screen player for the current track. It reads the track, play state, queue,
 * queue index and liked set from PlayerConnection and Repo, and polls the playback position every
 * 250 ms. A header with cover, seek slider and transport buttons sits above a switchable section
 * showing the queue, the lyrics or the track info, all in one LazyColumn. Two effects scroll that
 * list, one to the current queue position and one to the active synced lyric line. QueueRow and
 * groupShape give queue rows rounded cards and a per-row menu, and a dimmed overlay hosts the
 * device sheet.
 */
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
import android.content.ClipData
import android.content.ClipboardManager
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Slider
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay
import org.pelrolix.music.data.Lyrics
import org.pelrolix.music.data.LyricsApi
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.TrackDetails
import org.pelrolix.music.data.sourceName
import org.pelrolix.music.data.trackDetails
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.components.Hint
import org.pelrolix.music.ui.components.Loading
import org.pelrolix.music.ui.components.rememberCoverPalette
import org.pelrolix.music.ui.theme.coverShape
import org.pelrolix.music.ui.theme.playButtonShape
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.CoverPalette
import org.pelrolix.music.ui.components.NyaoIcons

/**
 * Fixed label content for queue menu entries, visible module-wide so other composables can pass
 * them as menu text.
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

/**
 * Always the last list item; the navigation bar inset plus 28 dp keeps the final row clear of the
 * system bar.
 */
private val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
	Spacer(Modifier.navigationBarsPadding().height(28.dp))
}

/**
 * Content slots for the FilledTonalButton row in TrackInfo, typed with RowScope to match the
 * button's content parameter.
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
	val track by PlayerConnection.current.collectAsState()
	val playing by PlayerConnection.playing.collectAsState()
	val queueState = PlayerConnection.queue.collectAsState()
	val indexState = PlayerConnection.index.collectAsState()
	val likedState = Repo.liked.collectAsState()
	// With no current track the screen draws nothing. This return comes before the remember calls
	// below, so their state is dropped while no track is set and starts fresh when one appears.
	val t = track ?: return
	val palette = rememberCoverPalette(t.cover)
	var pos by remember { mutableLongStateOf(0L) }
	// Keyed on Unit, so it polls for as long as the screen stays composed; the slider and lyric
	// highlight lag the player by up to 250 ms.
	LaunchedEffect(Unit) { while (true) { pos = PlayerConnection.positionMs(); delay(250) } }
	// Any value other than "queue" or "lyrics" shows track info. It is saveable, so the chosen tab
	// survives recreation.
	var mode by rememberSaveable { mutableStateOf("queue") }
	var connect by remember { mutableStateOf(false) }
	val listState = rememberLazyListState()
	val queue = queueState.value
	// Example: a five-item queue at index 2 gives played = items 0 and 1, and upNext = (3, t3),
	// (4, t4). Item 2 is the current track, which is shown in the header, not in the list. upNext
	// keeps the original queue index next to each track.
	val played = queue.take(indexState.value)
	val upNext = queue.withIndex().drop(indexState.value + 1).map { it.index to it.value }
	// Keyed on the track id, so it refetches per track. The value stays null while loading, and an
	// exception becomes a failed Result instead of crashing the composition.
	val lyrics by produceState<Result<Lyrics?>?>(null, t.id) { value = runCatching { LyricsApi.get(t) } }
	val lines = lyrics?.getOrNull()?.lines.orEmpty()
	// Picks the last line whose start time, converted from seconds to ms, is at or before the
	// position. A missing time counts as 0. Example: times 0, 5.2 and 9.0 at pos 6000 give index
	// 1. Unsynced lyrics give -1.
	val line = if (lyrics?.getOrNull()?.synced == true) lines.indexOfLast { (it.time ?: 0.0) * 1000 <= pos } else -1
	// Item 0 is the header and played rows occupy 1..played.size, so played.size + 1 targets the
	// "now" label just before the upcoming tracks.
	LaunchedEffect(mode, indexState.value) { if (mode == "queue") scrollToQueueItem(listState, played.size + 1) }
	// The +1 skips the header item. Coercing -1 to 0 makes a position before the first line, or
	// unsynced text, scroll to the first lyric.
	LaunchedEffect(mode, line, lines) { if (mode == "lyrics" && lines.isNotEmpty()) listState.animateScrollToItem(line.coerceAtLeast(0) + 1) }
	Box(Modifier.fillMaxSize().background(palette.surface)) {
		Column(Modifier.fillMaxSize().statusBarsPadding()) {
			Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
				IconButton(onClick = onClose) { Icon(NyaoIcons.arrowBack, "Свернуть", tint = palette.onContainer) }
				Spacer(Modifier.weight(1f))
				TextButton(onClick = { connect = true }) { Text("Устройства", color = palette.accent) }
			}
			Row(Modifier.padding(horizontal = 12.dp)) {
				listOf("queue" to "Очередь", "lyrics" to "Текст", "info" to "О треке").forEach { (k, label) ->
					TextButton(onClick = { mode = k }) { Text(label, color = if (mode == k) palette.accent else palette.sub) }
				}
			}
			// The header lives inside the list, so it scrolls away with the content, and every
			// section's item indices are shifted by one.
			LazyColumn(Modifier.weight(1f).fillMaxWidth(), listState) {
				item("head") { Column {
					Row(Modifier.padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
						Cover(t.cover, Modifier.size(112.dp), coverShape(18.dp))
						Column(Modifier.weight(1f)) {
							Text(t.title, color = palette.onContainer, style = MaterialTheme.typography.titleLarge, maxLines = 2, overflow = TextOverflow.Ellipsis)
							Text(t.artist, Modifier.clickable { model.openArtist(t); onClose() }, color = palette.sub, maxLines = 1, overflow = TextOverflow.Ellipsis)
						}
						val liked = t.id in likedState.value
						IconButton(onClick = { model.like(t, !liked) }) { Text(if (liked) "♥" else "♡", color = palette.accent) }
					}
					// Setting pos right away moves the thumb without waiting for the next poll.
					// The range converts the duration from seconds to ms, and the floor of 1f
					// keeps the range non-empty when the duration is 0.
					Slider(pos.toFloat(), { pos = it.toLong(); PlayerConnection.seekTo(pos) }, Modifier.padding(horizontal = 20.dp),
						valueRange = 0f..(t.duration * 1000f).coerceAtLeast(1f))
					Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically) {
						IconButton(onClick = { PlayerConnection.prev() }) { Text("⏮", color = palette.onContainer) }
						// Its shape comes from playButtonShape(playing), so the button's outline
						// changes between playing and paused.
						Box(Modifier.size(72.dp).clip(playButtonShape(playing)).background(palette.accent).clickable { PlayerConnection.toggle() }, contentAlignment = Alignment.Center) {
							Icon(if (playing) NyaoIcons.pause else NyaoIcons.playArrow, if (playing) "Пауза" else "Играть", tint = palette.onAccent)
						}
						IconButton(onClick = { PlayerConnection.next() }) { Text("⏭", color = palette.onContainer) }
					}
				} }
				when (mode) {
					"queue" -> {
						// The "p" and "q" key prefixes keep played rows and upcoming rows from
						// sharing keys, even where the numbers overlap.
						items(played.size, PlayedKey({ i, _ -> "p$i" }, played), PlayedType(played)) { PlayedContent(played, model, played, palette, likedState, it) }
						item("now") { Text("Сейчас играет", Modifier.padding(horizontal = 24.dp, vertical = 8.dp), color = palette.accent, style = MaterialTheme.typography.labelLarge) }
						items(upNext.size, UpNextKey({ _, (qi, _) -> "q$qi" }, upNext), UpNextType(upNext)) {
							UpNextContent(upNext, model, upNext, palette, likedState, indexState, queueState, it)
						}
					}
					"lyrics" -> when {
						// Null means the fetch has not finished. A failed fetch gives no lines and
						// so falls through to the hint below.
						lyrics == null -> item { Loading() }
						lines.isEmpty() -> item { Hint("Текста для этого трека нет") }
						else -> items(lines.size, LyricsItemKey({ i, _ -> i }, lines), LyricsItemType(lines)) {
							// The non-null assertions hold here because non-empty lines are only
							// possible when the Result succeeded with a non-null Lyrics.
							LyricsItemContent(lines, line, lyrics!!.getOrThrow()!!, palette, it)
						}
					}
					else -> item { TrackInfo(model, t, palette, onClose) }
				}
				item(content = bottomSpacer)
			}
		}
		if (connect) {
			// The scrim covers the whole screen and closes the sheet on tap; the sheet gets the
			// same close action as its callback.
			Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).clickable { connect = false }, contentAlignment = Alignment.BottomCenter) {
				ConnectSheet(model) { connect = false }
			}
		}
	}
}

/** Track info: what the provider tells, the link to copy, the artist, the album, a friend. */
@Composable
private fun TrackInfo(model: AppModel, t: Track, palette: CoverPalette, onClose: () -> Unit) {
	// Details load per track id and stay null until fetched, so only the fields that need them
	// appear late.
	val d by produceState<TrackDetails?>(null, t.id) { value = Repo.trackDetails(t) }
	val context = LocalContext.current
	// Only sources "ya" and "yt" map to an album playlist id, for example source "ya" with album
	// id 42 gives "ya:album:42". Any other source, or a null albumId, leaves out the album button.
	val album = t.albumId?.let { when (t.source) { "ya" -> "ya:album:$it"; "yt" -> "yt:$it"; else -> null } }
	Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
		// A blank album and missing genre, year or source name are dropped before joining, so no
		// empty segments or doubled separators appear.
		Text(listOfNotNull(t.album.ifBlank { null }, d?.genre, d?.year?.toString(), sourceName(t.source)).joinToString(" · "), color = palette.sub)
		d?.description?.let { Text(it, color = palette.onContainer, style = MaterialTheme.typography.bodyMedium) }
		FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
			// The copy button exists only when details carry a link. If the clipboard service is
			// unavailable, nothing is copied, but the confirmation message is still shown.
			d?.link?.let { link ->
				FilledTonalButton(onClick = {
					context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(t.title, link))
					model.message("Ссылка скопирована")
				}, content = copyButtonLabel)
			}
			FilledTonalButton(onClick = { model.openArtist(t); onClose() }, content = artistButtonLabel)
			album?.let { FilledTonalButton(onClick = { model.openPlaylist(Playlist(it, "album", t.album, 0, t.cover)); onClose() }, content = albumButtonLabel) }
			// Sharing with a friend is offered only to logged-in users. It posts the track to
			// Friends.shareRequest rather than sending anything here.
			if (Repo.cloud.loggedIn) FilledTonalButton(onClick = { Friends.shareRequest.value = t }, content = friendButtonLabel)
		}
	}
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
	// Menu visibility is kept per row, so opening one row's menu leaves the others closed.
	var menu by remember { mutableStateOf(false) }
	// Modifier order matters. clip before background rounds the card, and clickable after clip
	// keeps the ripple inside the shape. alpha dims everything on played rows, and the inner
	// padding after clickable keeps the padded area tappable.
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
			// The close lambda passed to queueContent lets a menu entry hide the menu after its
			// action.
			DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) { queueContent { menu = false } }
		}
	}
}

/** Corners of row [index] in a group of [size]: round at the group's ends, tight between rows. */
internal fun groupShape(index: Int, size: Int): Shape {
	// Example: in a group of three, index 0 gets 22 dp top and 6 dp bottom, index 2 the reverse,
	// and index 1 is 6 dp all round. With size 1 both ends are 22 dp.
	val top = if (index == 0) 22.dp else 6.dp
	val bottom = if (index == size - 1) 22.dp else 6.dp
	return RoundedCornerShape(topStart = top, topEnd = top, bottomStart = bottom, bottomEnd = bottom)
}
