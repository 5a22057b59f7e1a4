package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.pelrolix.music.data.Playlist
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.data.sourceName
import org.pelrolix.music.playback.Offline
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.DownloadedMark
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.components.SourceTag
import org.pelrolix.music.ui.fetchPlaylistTracks
import org.pelrolix.music.ui.theme.NyaoColors
import org.pelrolix.music.ui.theme.coverShape
import org.pelrolix.music.ui.screens.ComposableSingletonsStorageScreen as StorageLabels

@Composable
fun PlaylistScreen(model: AppModel, playlist: Playlist) {
    val context = LocalContext.current
    val id = playlist.id
    LaunchedEffect(id) { if (id !in model.playlistTracks) model.fetchPlaylistTracks(id) }
    val tracks = model.playlistTracks[id]
    val offline by Offline.state.collectAsState()
    var transfer by remember { mutableStateOf(false) }
    var confirm by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
                IconButton(onClick = { model.back() }, content = backArrowIcon)
                Spacer(Modifier.weight(1f))
                if (tracks != null) IconButton(onClick = { transfer = !transfer }, content = transferIcon)
            }
            Row(Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Cover(playlist.cover, Modifier.size(112.dp), coverShape(24.dp))
                Column {
                    Text(playlist.title, style = MaterialTheme.typography.titleLarge)
                    Text(playlist.owner.ifBlank { sourceName(playlist.source) }, color = NyaoColors.muted)
                }
            }
            Row(Modifier.padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                val progress = offline.progress[id]
                when {
                    progress != null -> {
                        Text("Скачано ${progress.first} из ${progress.second}", color = NyaoColors.muted)
                        OutlinedButton(onClick = { Offline.cancel(id) }, content = cancelText)
                    }
                    id == Offline.PLAYLIST_ID -> OutlinedButton(onClick = { confirm = true }, content = deleteAllDownloadedText)
                    id in offline.playlists -> OutlinedButton(onClick = { Offline.remove(id, tracks.orEmpty()) }, content = downloadedButtonContent)
                    !tracks.isNullOrEmpty() -> Button(onClick = { Offline.download(context, id, playlist.title, tracks) }) {
                        Icon(NyaoIcons.download, null, Modifier.size(18.dp)); Spacer(Modifier.size(8.dp)); Text("Скачать")
                    }
                }
                if (playlist.source == "mix") OutlinedButton(onClick = { Repo.mixStore.delete(id); model.back() }, content = deleteMixText)
            }
        }
        if (transfer && tracks != null) item { TransferPanel(model, playlist, tracks) }
        if (tracks == null) item(content = loadingIndicator)
        else itemsIndexed(tracks) { i, t -> TrackRow(model, t, remember(tracks, i) { PlayFromIndexAction(null, i, tracks, playlist.title) }) }
    }
    if (confirm) AlertDialog(
        onDismissRequest = { confirm = false },
        title = StorageLabels.deleteDownloadsTitle,
        text = StorageLabels.deleteDownloadsText,
        confirmButton = { TextButton(onClick = { confirm = false; Offline.removeAll(); model.back() }, content = StorageLabels.deleteButton) },
        dismissButton = { TextButton(onClick = { confirm = false }, content = StorageLabels.cancelButton) },
    )
}

/** Перенос в другой сервис: цель, ход поиска и итог с ненайденными треками. */
@Composable
private fun TransferPanel(model: AppModel, playlist: Playlist, tracks: List<Track>) {
    val scope = rememberCoroutineScope()
    val title = remember { mutableStateOf(playlist.title) }
    val progress = remember { mutableStateOf(Triple(0, 0, tracks.size)) }
    val result = remember { mutableStateOf(Repo.TransferResult()) }
    val running = remember { mutableStateOf(false) }
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp).clip(RoundedCornerShape(24.dp)).background(NyaoColors.s2)
        .padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Перенести в другой сервис", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(title.value, { title.value = it }, label = PlayerModeSingletons.nameLabel, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf("ya", "yt", "mix").filter { it != playlist.source }.forEach { to ->
                Button(onClick = {
                    running.value = true
                    scope.launch { transferTracks(tracks, to, model, title, progress, result, running) }
                }, enabled = !running.value) { Text(if (to == "mix") "Микс" else sourceName(to)) }
            }
        }
        val (found, done, total) = progress.value
        val r = result.value
        if (running.value) Text("Найдено $found · проверено $done из $total", color = NyaoColors.muted)
        else if (r.total > 0) {
            Text("Перенесено ${r.matched} из ${r.total}")
            if (r.unmatched.isNotEmpty()) Text("Не нашлись:", color = NyaoColors.muted)
            r.unmatched.forEach { Text("${it.artist} — ${it.title}", color = NyaoColors.muted, style = MaterialTheme.typography.bodySmall) }
        }
    }
}

/** Строка трека: тап играет, ♥ лайкает, в меню — [menu] (по умолчанию «следующим» и исполнитель). */
@Composable
internal fun TrackRow(
    model: AppModel, t: Track, onClick: () -> Unit,
    menu: @Composable ColumnScope.(close: () -> Unit) -> Unit = { close ->
        TextButton(onClick = { PlayNextAction(t)(); close() }) { Text("Следующим") }
        TextButton(onClick = { close(); OpenArtistAction(model, t)() }) { Text("Исполнитель") }
    },
) {
    val liked by Repo.liked.collectAsState()
    var open by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth().clickable(enabled = t.available, onClick = onClick).padding(start = 16.dp, top = 6.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Cover(t.cover, Modifier.size(44.dp), coverShape(12.dp))
        Column(Modifier.weight(1f)) {
            Text(t.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(t.artist, style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        DownloadedMark(t)
        SourceTag(t.source)
        val on = t.id in liked
        Text(if (on) "♥" else "♡", Modifier.clickable { LikeAction(model, t)(!on) }.padding(6.dp),
            color = if (on) NyaoColors.lavender else NyaoColors.muted)
        Box {
            IconButton(onClick = { open = true }) { Icon(NyaoIcons.moreVert, "Ещё", tint = NyaoColors.muted) }
            DropdownMenu(open, { open = false }) { menu { open = false } }
        }
    }
}
