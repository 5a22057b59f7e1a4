/*
 * Loads one user's PublicProfile for the given key and lays it out in a single LazyColumn. The
 * layout has a header, an optional action menu, the now-playing block, friend actions, badges,
 * taste match, and stats with top tracks. The string relation ("self", "friends", "blocked" or
 * another value) decides which sections and actions appear. Any change is reloaded by bumping a
 * counter that re-keys the loading effect. Menu actions, the relation button and the profile
 * editor all receive that reload callback. Until a profile arrives, the list shows only the top
 * bar, then either the error or a loading indicator.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.pelrolix.music.data.PublicProfile
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.Hint
import org.pelrolix.music.ui.theme.NyaoColors

/** Страница пользователя ([key] — его id): профиль, отношение, что слушает, значки, статистика. */
@Composable
fun UserScreen(model: AppModel, key: String) {
    // Every action started from this page runs in this scope and is cancelled when the page leaves
    // composition.
    val scope = rememberCoroutineScope()
    // This is a reload counter. Incrementing it restarts the LaunchedEffect below because the
    // counter is one of its keys.
    var tick by remember { mutableIntStateOf(0) }
    // Keyed on key, so opening another user resets profile and error to null instead of showing
    // the previous person.
    var profile by remember(key) { mutableStateOf<PublicProfile?>(null) }
    var error by remember(key) { mutableStateOf<String?>(null) }
    // menu and editing are not keyed on key. They keep their value if the key changes while the
    // page stays composed.
    var menu by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }
    // This is kept as a MutableState object rather than a delegate, because duoCardMix receives
    // the state itself.
    val mixing = remember { mutableStateOf(false) }
    // On success the profile is replaced; on failure only the message is stored. During a reload,
    // the old profile stays shown until the new one arrives. An earlier error stays set, but it is
    // only read while p is null.
    LaunchedEffect(key, tick) { runCatching { Repo.cloud.profile(key) }.onSuccess { profile = it }.onFailure { error = it.message } }
    // Passed to every action so that it refetches after changing the relation.
    val reload: () -> Unit = { tick++ }
    // Local copy so the checks below can smart-cast it.
    val p = profile
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 24.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton({ model.back() }, content = userBackIcon)
                Spacer(Modifier.weight(1f))
                // The menu toggle exists only for a loaded profile that is not the viewer's own.
                if (p != null && p.relation != "self") IconButton({ menu = !menu }, content = moreIcon)
            }
        }
        // The menu is an inline list item inside a Surface, not a popup window.
        if (p != null && menu) item {
            Surface(Modifier.padding(horizontal = 20.dp), MaterialTheme.shapes.large, NyaoColors.s2) {
                Column {
                    // act hides the menu first, then runs the suspend action in the page scope.
                    val act: (suspend () -> Unit) -> Unit = { a -> menu = false; scope.launch { a() } }
                    // Friends get a remove entry. Blocked users get only unblock, and everyone
                    // else gets block.
                    if (p.relation == "friends") DropdownMenuItem(removeFriendText, { act { RemoveFriendAction(reload, p)() } }, leadingIcon = removeFriendIcon)
                    if (p.relation == "blocked") DropdownMenuItem(unblockText, { act { UnblockUserAction(reload, p).invoke() } })
                    else DropdownMenuItem(blockText, { act { BlockUserAction(reload, p, model).invoke() } }, leadingIcon = blockIcon)
                }
            }
        }
        // With no profile, exactly one status item follows the bar. The early return skips every
        // section that needs p.
        if (p == null) {
            // The !! is needed because the delegated error property cannot be smart-cast.
            if (error != null) item { Hint(error!!) } else item(content = profileLoadingIndicator)
            return@LazyColumn
        }
        item {
            Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Cover(p.user.picture, Modifier.size(96.dp), CircleShape)
                Text(p.user.display, style = MaterialTheme.typography.headlineSmall)
                Text("@${p.user.nick}", color = NyaoColors.muted)
                if (p.bio.isNotBlank()) Text(p.bio)
                // The viewer's own page gets an edit button. Every other relation gets
                // RelationButton, which calls reload afterwards.
                if (p.relation == "self") OutlinedButton({ editing = true }, content = editProfileButton)
                else RelationButton(p.user, p.relation, model) { reload() }
            }
        }
        // This block exists only when the profile reports a track. The label reads "Слушает
        // сейчас" while playing and "Слушал" otherwise.
        p.now?.let { now ->
            item {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(if (now.playing) "Слушает сейчас" else "Слушал", color = NyaoColors.muted, style = MaterialTheme.typography.labelMedium)
                            Text("${now.track.title} — ${now.track.artist}")
                        }
                        // Plays just this one track for the viewer, as a one-item list starting at
                        // index 0.
                        IconButton({ PlayerConnection.play(listOf(now.track), 0) }, content = playForSelfIcon)
                    }
                    // Reaction buttons appear only for friends. Each one launches reactToFriendNow
                    // with the chosen emoji and the shown track.
                    if (p.relation == "friends") Row {
                        Together.REACTIONS.forEach { e -> TextButton({ scope.launch { reactToFriendNow(p, e, now, model) } }) { Text(e) } }
                    }
                }
            }
        }
        // mixing is set true before the launch, so the button greys out at once. Re-enabling it is
        // left to duoCardMix, which holds the same state.
        if (p.relation == "friends") item {
            Row(Modifier.padding(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button({ mixing.value = true; scope.launch { duoCardMix(p, model, mixing) } }, enabled = !mixing.value, content = duoMixButton)
                OutlinedButton({ scope.launch { inviteFriend(p, model) } }) { Text("Позвать в комнату") }
            }
        }
        if (p.badges.isNotEmpty()) item {
            LazyRow(contentPadding = PaddingValues(horizontal = 20.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The badge content helper is built once per LazyRow content pass. Items are keyed
                // by badge id.
                val items = UserScreenItem(p.badges)
                items(p.badges.size, UserScreenItemKey({ it.id }, p.badges), UserScreenItemContentType(UserScreenDefaultKey, p.badges)) { i ->
                    with(items) { invoke(i) }
                }
            }
        }
        p.taste?.let { t ->
            item {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                    // Below the threshold reported by enough, no percentage is shown.
                    Text(if (t.enough) "Совпадение вкусов ${t.percent}%" else "Пока мало прослушиваний для сравнения", style = MaterialTheme.typography.titleMedium)
                    if (t.commonArtists.isNotEmpty()) Text(t.commonArtists.joinToString(", "), color = NyaoColors.muted)
                }
            }
        }
        p.stats?.let { s ->
            item {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                    Text("${s.minutes} мин · ${s.plays} прослушиваний", style = MaterialTheme.typography.titleMedium)
                    if (s.topArtists.isNotEmpty()) Text(s.topArtists.joinToString(", ") { it.name }, color = NyaoColors.muted)
                }
            }
            // Each top track is its own list item. Tapping item i queues the whole top list from
            // i. For example, tapping the third item plays the list from index 2.
            s.topTracks.forEachIndexed { i, (t, n) ->
                item {
                    TextButton({ PlayerConnection.play(s.topTracks.map { it.first }, i) }, Modifier.padding(horizontal = 8.dp)) {
                        Text("${t.title} — ${t.artist} · $n", Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
    // The editor sits outside the LazyColumn. Closing it hides the editor and refetches the
    // profile.
    if (editing) ProfileEditor(model) { editing = false; reload() }
}
