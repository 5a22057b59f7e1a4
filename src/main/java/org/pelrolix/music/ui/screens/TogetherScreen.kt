/*
 * Renders the "Вместе" tab from two shared flows, the current room and the signed-in user, and
 * picks one of three states. Signed out, it shows a login prompt. Signed in but with no room, it
 * shows create and join controls. In a room, it shows the room's code, link, host, track, members,
 * reactions and leave button. When signed in, the friends hub fills the space below. Reactions
 * arriving from Together.reactions go into a local list and float in the bottom-end corner.
 * FriendTile draws one friend row, and tapping it navigates to that user's page.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Friend
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.Hint
import org.pelrolix.music.ui.components.appear
import org.pelrolix.music.ui.components.bouncy
import org.pelrolix.music.ui.theme.NyaoColors

/**
 * A null user takes priority over the room. So the login prompt shows even if Together.room still
 * holds a room.
 */
@Composable
fun TogetherScreen(model: AppModel) {
    // Null means not in a room. Each new room value from the flow recomposes the screen.
    val room by Together.room.collectAsState()
    val user by Repo.cloud.user.collectAsState()
    val scope = rememberCoroutineScope()
    // This is saved across configuration changes. The MutableState itself, not its text, is handed
    // to joinRoom.
    val code = rememberSaveable { mutableStateOf("") }
    // Each entry holds an id, an emoji and a name. It is a snapshot list, so every add or removal
    // redraws the overlay. It is kept only in memory, not saved.
    val flying = remember { mutableStateListOf<Triple<Long, String, String>>() }
    // This is keyed on user, so it runs again whenever the account changes, and refreshes only
    // when the cloud reports a login.
    LaunchedEffect(user) { if (Repo.cloud.loggedIn) Together.refresh() }
    // This starts once while the screen is composed and is cancelled when it leaves. The effect's
    // own scope is passed to the collector.
    LaunchedEffect(Unit) { Together.reactions.collect(TogetherFlyingCollector(flying, this)) }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().statusBarsPadding().padding(vertical = 16.dp)) {
            Text("Вместе", Modifier.padding(horizontal = 20.dp), style = MaterialTheme.typography.headlineMedium)
            // A local copy, because the delegated room property cannot be smart-cast after the
            // null check.
            val r = room
            if (user == null) {
                Hint("Комнаты и друзья работают с аккаунтом Nyao")
                Button(onClick = { model.askLogin = true }, Modifier.padding(horizontal = 20.dp)) { Text("Войти") }
            } else if (r == null) {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Слушайте одно и то же одновременно: хост включает, гости слышат", color = NyaoColors.muted)
                    // This is launched in the screen's scope, so it is cancelled if the screen
                    // leaves composition mid-request.
                    Button(onClick = { scope.launch { createRoom(model) } }) { Text("Создать комнату") }
                    OutlinedTextField(code.value, { code.value = it }, Modifier.fillMaxWidth(), label = { Text("Код или ссылка") }, singleLine = true)
                    // The button stays disabled for empty or whitespace-only input.
                    FilledTonalButton(onClick = { scope.launch { joinRoom(model, code) } }, enabled = code.value.isNotBlank()) { Text("Войти в комнату") }
                }
            } else {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(r.code, style = MaterialTheme.typography.displaySmall, color = NyaoColors.lavender)
                    // The shareable link is the code appended to Together.JOIN_BASE.
                    Text(Together.JOIN_BASE + r.code, style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted)
                    Text(if (r.isHost) "Ты хост" else "Хост: ${r.hostName}", style = MaterialTheme.typography.titleSmall)
                    // This row appears only when the room has both a state and a track, and it
                    // gets a ▶ prefix while playing.
                    r.state?.track?.let { Text("${if (r.state.playing) "▶ " else ""}${it.title} — ${it.artist}", maxLines = 1, overflow = TextOverflow.Ellipsis) }
                    Text("В комнате", style = MaterialTheme.typography.titleSmall)
                    r.members.forEach { Text("· $it") }
                    // One button for each entry in Together.REACTIONS. It sends that emoji with no
                    // coroutine.
                    Row { Together.REACTIONS.forEach { e -> TextButton(onClick = { Together.react(e) }) { Text(e) } } }
                    // Host and guest both call Together.leave(); only the label differs.
                    TextButton(onClick = { Together.leave() }) { Text(if (r.isHost) "Закрыть комнату" else "Выйти из комнаты") }
                }
            }
            // weight(1f) gives the hub all the column height left after the room section.
            if (user != null) Box(Modifier.weight(1f)) { FriendsHub(model) }
        }
        // This sits in the outer Box, so it overlays the column rather than pushing it.
        Column(Modifier.align(Alignment.BottomEnd).padding(24.dp), horizontalAlignment = Alignment.End) {
            // key(id) ties each line's composition to its reaction id. A line therefore keeps its
            // appear state when entries before it are removed.
            flying.forEach { (id, emoji, name) ->
                key(id) { Text("$emoji $name", Modifier.appear(0), style = MaterialTheme.typography.titleLarge) }
            }
        }
    }
}

/** Друг в хабе: аватар с точкой «в сети», имя и что он слушает; тап открывает его страницу. */
@Composable
internal fun FriendTile(model: AppModel, friend: Friend) {
    // With nothing playing, the subtitle falls back to the nick.
    val now = friend.now
    Row(
        Modifier.fillMaxWidth().bouncy().clickable { model.go(Route.UserPage(friend.user.id)) }
            .padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // BottomEnd alignment places the 12dp dot over the avatar's lower-right corner.
        Box(contentAlignment = Alignment.BottomEnd) {
            Cover(friend.user.picture, Modifier.size(48.dp), CircleShape)
            // The dot is drawn only for online friends.
            if (friend.online) Box(Modifier.size(12.dp).clip(CircleShape).background(NyaoColors.lavender))
        }
        Column(Modifier.weight(1f)) {
            Text(friend.user.display, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                if (now == null) "@${friend.user.nick}"
                else "${if (now.playing) "▶ " else ""}${now.track.title} — ${now.track.artist}",
                style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
