/*
 * The friends part of the together tab: the hub list, an add-friend sheet with search, invite link
 * and NFC, a profile editor, a relation button per user, a track-share picker and the blocked
 * list. Data comes from flows on Friends and Repo.cloud collected into Compose state. Network
 * calls run in each composable's remembered scope, and most are wrapped in runCatching, so
 * failures turn into messages or empty lists. After a change the hub calls Friends.refresh(), and
 * the other screens update their local state.
 */
package org.pelrolix.music.ui.screens

import android.content.Intent
import android.nfc.NfcAdapter
import android.provider.Settings
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.pelrolix.music.data.InboxItem
import org.pelrolix.music.data.Invite
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.SearchUser
import org.pelrolix.music.data.UserCard
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.playback.NfcShare
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.components.Hint
import org.pelrolix.music.ui.theme.NyaoColors

/**
 * One shared row modifier at file level; rows that react to taps chain clickable onto it.
 */
private val rowPad = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp)

/**
 * Section heading with fixed insets, used for requests, inbox and friends.
 */
@Composable
private fun Title(text: String) = Text(text, Modifier.padding(start = 20.dp, top = 16.dp, bottom = 4.dp), style = MaterialTheme.typography.titleMedium)

/** Друзья во вкладке «Вместе»: ник при первом входе, заявки, входящие, друзья. */
@Composable
internal fun FriendsHub(model: AppModel) {
    val scope = rememberCoroutineScope()
    val user by Repo.cloud.user.collectAsState()
    val friends by Friends.friends.collectAsState()
    val requests by Friends.requests.collectAsState()
    val inbox by Friends.inbox.collectAsState()
    val profile by Friends.profile.collectAsState()
    var adding by remember { mutableStateOf(false) }
    var editing by remember { mutableStateOf(false) }
    // Refreshes on first show and whenever the signed-in user changes, including to null.
    LaunchedEffect(user) { Friends.refresh() }
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            Row(rowPad, verticalAlignment = Alignment.CenterVertically) {
                // Shows @nick once the profile has a non-blank nick; a null profile or blank nick
                // shows the plain title.
                Text(profile?.nick?.ifBlank { null }?.let { "@$it" } ?: "Друзья", Modifier.weight(1f), style = MaterialTheme.typography.headlineSmall)
                if (profile != null) IconButton({ editing = true }, content = editProfileIcon)
                // Adding friends needs an account. Without login, the tap asks the model for the
                // login prompt instead of opening the sheet.
                Button({ if (Repo.cloud.loggedIn) adding = true else model.askLogin = true }, content = addFriendButton)
            }
        }
        // Without a user, return@LazyColumn leaves the builder after the hint, so no requests,
        // inbox or friends are added. The header row above is still shown.
        if (user == null) { item { Hint("Друзья работают с аккаунтом Nyao") }; return@LazyColumn }
        // The nick prompt appears only once a profile has loaded and reports that no nick is set.
        profile?.takeIf { !it.nickSet }?.let { item { NickPrompt(model) } }
        if (requests.isNotEmpty()) item { Title("Заявки") }
        requests.forEach { card ->
            item("req:${card.id}") {
                Row(rowPad.clickable { model.go(Route.UserPage(card.id)) }, verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(card.display, Modifier.weight(1f))
                    // Accept and decline each run in the hub's scope and receive the model, which
                    // they can use for reporting.
                    Button({ scope.launch { friendsHubAccept(card, model) } }, content = acceptRequestButton)
                    TextButton({ scope.launch { friendsHubRemove(card, model) } }, content = declineRequestButton)
                }
            }
        }
        // Only unread items are listed, so entries drop out once a refresh reports them read.
        val unread = inbox.filter { !it.read }
        if (unread.isNotEmpty()) item {
            Row(Modifier.fillMaxWidth().padding(end = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Входящие", Modifier.weight(1f).padding(start = 20.dp), style = MaterialTheme.typography.titleMedium)
                // A failure to mark items read is ignored, and the refresh runs in either case so
                // the list follows the server.
                TextButton({ scope.launch { runCatching { Repo.cloud.readInbox() }; Friends.refresh() } }, content = markReadButton)
            }
        }
        unread.forEach { item("inbox:${it.id}") { InboxRow(it, model) } }
        item { Title("Друзья") }
        // The hint is added above the items; with an empty list the items call adds nothing.
        if (friends.isEmpty()) item { Hint("Пока никого — добавь друга по нику или ссылке") }
        // Items are index-based, keyed by the friend's user id taken from the list element.
        items(friends.size, FriendsHubItemKey({ (it as org.pelrolix.music.data.Friend).user.id }, friends),
            FriendsHubContentType(FriendsHubNullKey, friends), friendsHubItemContent(friends, model))
    }
    // The sheet and the editor are drawn outside the LazyColumn, and each resets its own flag
    // through its close callback.
    if (adding) AddFriendSheet(model) { adding = false }
    if (editing) ProfileEditor(model) { editing = false }
}

@Composable
private fun InboxRow(item: InboxItem, model: AppModel) {
    val scope = rememberCoroutineScope()
    val what = item.track?.let { "${it.title} — ${it.artist}" }
    // A tap acts on the item's kind. A room invite joins in the background, and a track item plays
    // that single track. Any other kind, and a track item without a track, opens the sender's
    // page.
    Column(rowPad.clickable {
        when {
            item.kind == "room" -> scope.launch { joinInboxRoom(item, model) }
            item.kind == "track" && item.track != null -> PlayerConnection.play(listOf(item.track), 0)
            else -> model.go(Route.UserPage(item.from.id))
        }
    }) {
        // trim removes the trailing space when there is no emoji.
        Text("${item.from.display} ${item.emoji.orEmpty()}".trim(), style = MaterialTheme.typography.titleSmall)
        // A reaction names its track when one is known; other kinds show the track text, or
        // nothing.
        Text(when (item.kind) {
            "room" -> "Зовёт слушать вместе"
            "react" -> what?.let { "Реакция на $it" } ?: "Реакция"
            else -> what.orEmpty()
        }, color = NyaoColors.muted, style = MaterialTheme.typography.bodySmall)
    }
}

/** Первый вход: ник, по которому тебя найдут. */
@Composable
private fun NickPrompt(model: AppModel) {
    val scope = rememberCoroutineScope()
    val nick = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // saving is set in the tap handler before the coroutine starts, so the button disables at
    // once. The flag is then handed to submitNick together with error.
    val saving = remember { mutableStateOf(false) }
    Column(rowPad, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Выбери ник — по нему тебя найдут друзья")
        // The field is red whenever an error string is present.
        OutlinedTextField(nick.value, { nick.value = it }, Modifier.fillMaxWidth(), label = nickLabel,
            prefix = nickPromptPrefix, singleLine = true, isError = error.value != null,
            supportingText = error.value?.let { e -> { Text(e) } })
        // The button is enabled only while no save is running and the nick is not blank.
        Button({ saving.value = true; scope.launch { submitNick(nick, model, {}, error, saving) } },
            enabled = !saving.value && nick.value.isNotBlank(), content = nickDoneButton)
    }
}

/** Мой профиль: ник и «О себе». */
@Composable
internal fun ProfileEditor(model: AppModel, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The current profile is read for the initial field values. Because remember has no key, later
    // profile emissions do not overwrite what the user types.
    val p = Friends.profile.collectAsState().value
    var nick by remember { mutableStateOf(p?.nick.orEmpty()) }
    var bio by remember { mutableStateOf(p?.bio.orEmpty()) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Изменить профиль") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(nick, { nick = it }, label = nickLabel, prefix = profileNickPrefix, singleLine = true)
                OutlinedTextField(bio, { bio = it }, label = bioLabel, maxLines = 4)
            }
        },
        confirmButton = {
            Button({
                scope.launch {
                    // Nick and bio are sent together as one JSON object. On success the returned
                    // profile goes to Friends.setProfile and the dialog closes; on failure it
                    // stays open and shows a message.
                    runCatching { Repo.cloud.updateProfile(JSONObject().put("nick", nick).put("bio", bio)) }
                        .onSuccess { Friends.setProfile(it); onClose() }
                        .onFailure { model.message(it.message ?: "Не получилось") }
                }
            }, content = saveButton)
        },
    )
}

/** Кнопка отношения: добавить, отменить заявку, принять, в друзьях, разблокировать. */
@Composable
internal fun RelationButton(card: UserCard, relation: String, model: AppModel, onChange: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // Each action reports the new relation through onChange, so the caller can update its list. A
    // relation string outside the five listed draws no button.
    when (relation) {
        "none" -> Button({ scope.launch { sendFriendRequest(card, onChange, model) } }, content = addButton)
        "sent" -> OutlinedButton({ scope.launch { removeFriend(card, onChange) } }, content = cancelRequestButton)
        "incoming" -> Button({ scope.launch { acceptFriend(card, onChange) } }, content = acceptButton)
        "friends" -> OutlinedButton({}, enabled = false, content = alreadyFriendsButton)
        "blocked" -> OutlinedButton({ scope.launch { unblockFriend(card, onChange) } }, content = unblockButton)
    }
}

/** Добавить друга: поиск по нику, ссылка-приглашение, NFC. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AddFriendSheet(model: AppModel, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val activity = LocalActivity.current
    var q by remember { mutableStateOf("") }
    var found by remember { mutableStateOf<List<SearchUser>>(emptyList()) }
    var invite by remember { mutableStateOf<Invite?>(null) }
    var nfcLink by remember { mutableStateOf<String?>(null) }
    var nfcOff by remember { mutableStateOf(false) }
    // Debounce: each keystroke restarts this effect and cancels the pending wait, so a search runs
    // only after 300 ms without typing. A blank query clears the results without a request, and a
    // failed search gives an empty list.
    LaunchedEffect(q) {
        delay(300)
        found = if (q.isBlank()) emptyList() else runCatching { Repo.cloud.searchUsers(q) }.getOrDefault(emptyList())
    }
    // Local helper. It reuses an invite already fetched; otherwise it requests one and caches it
    // in state. On failure it shows a message and returns null.
    suspend fun link() = invite ?: runCatching { Repo.cloud.invite() }.onFailure { model.message(it.message ?: "Не получилось") }
        .getOrNull()?.also { invite = it }
    // NFC sharing is active only while nfcLink is set; the effect restarts if the link changes.
    nfcLink?.let { link ->
        DisposableEffect(link) {
            activity?.let { NfcShare.start(it, link) }
            // onRead is a single property on NfcShare, so assigning it replaces any handler set
            // before for as long as this effect runs.
            NfcShare.onRead = { model.message("Приглашение передано"); scope.launch { addFriendSheetRefresh() } }
            // The cleanup comes from NfcShareDisposable and runs when the link changes or the
            // sheet leaves composition.
            NfcShareDisposable(activity)
        }
    }
    ModalBottomSheet(onClose) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth(), placeholder = friendNickText,
                leadingIcon = friendSearchIcon, singleLine = true)
            found.forEach { s ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Opening a profile closes the sheet first, so the user page is not covered by
                    // it.
                    Column(Modifier.weight(1f).clickable { onClose(); model.go(Route.UserPage(s.user.id)) }) {
                        Text(s.user.display, style = MaterialTheme.typography.titleSmall)
                        Text("@${s.user.nick}", color = NyaoColors.muted, style = MaterialTheme.typography.bodySmall)
                    }
                    // A relation change rewrites only the matching entry in found, so the button
                    // updates without a new search.
                    RelationButton(s.user, s.relation, model) { r -> found = found.map { if (it.user.id == s.user.id) it.copy(relation = r) else it } }
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton({ scope.launch { link() } }, content = inviteLinkButton)
                OutlinedButton({
                    // Three outcomes: no adapter gives a message; an adapter that is off shows a
                    // shortcut to NFC settings; otherwise the link is fetched and sharing starts.
                    // A failed fetch leaves nfcLink null, so nothing starts.
                    val nfc = NfcAdapter.getDefaultAdapter(ctx)
                    when {
                        nfc == null -> model.message("На этом телефоне нет NFC")
                        !nfc.isEnabled -> nfcOff = true
                        else -> { nfcOff = false; scope.launch { nfcLink = link()?.url } }
                    }
                }, content = nfcButton)
            }
            // Opens the system NFC settings screen.
            if (nfcOff) TextButton({ ctx.startActivity(Intent(Settings.ACTION_NFC_SETTINGS)) }, content = nfcSettingsButton)
            if (nfcLink != null) Text("Приложи телефон к телефону друга", color = NyaoColors.muted)
            // Once an invite exists, its URL and a share button stay visible for the rest of the
            // sheet's life.
            invite?.let { inv ->
                Text(inv.url, style = MaterialTheme.typography.bodySmall)
                Button({
                    // Shares through the system chooser with the URL as plain text; a null title
                    // keeps the chooser's default heading.
                    ctx.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, inv.url), null))
                }, content = shareInviteButton)
            }
        }
    }
}

/** Поделиться треком из [Friends.shareRequest]: друг и эмодзи. */
@Composable
internal fun FriendPicker(model: AppModel) {
    // The dialog exists only while a share request is pending; returning early draws nothing, and
    // setting the request to null closes it.
    val track = Friends.shareRequest.collectAsState().value ?: return
    val friends by Friends.friends.collectAsState()
    val scope = rememberCoroutineScope()
    // Starts on the first reaction; the selected one is drawn in brackets.
    val emoji = remember { mutableStateOf(Together.REACTIONS.first()) }
    val close = { Friends.shareRequest.value = null }
    AlertDialog(
        onDismissRequest = close,
        title = { Text("${track.title} — другу") },
        text = {
            Column {
                Row { Together.REACTIONS.forEach { e -> TextButton({ emoji.value = e }) { Text(if (e == emoji.value) "[$e]" else e) } } }
                if (friends.isEmpty()) Hint("Пока нет друзей")
                friends.forEach { f ->
                    Text(f.user.display, Modifier.fillMaxWidth().clickable { scope.launch { friendPickerShare(f, track, emoji, model); close() } }.padding(vertical = 10.dp))
                }
            }
        },
        confirmButton = { TextButton(close) { Text("Отмена") } },
    )
}

/** Заблокированные (в настройках аккаунта). */
@Composable
fun BlockedList(model: AppModel) {
    val scope = rememberCoroutineScope()
    // A reload counter: any change restarts the effect below and fetches the list again. It is
    // handed to blockedListUnblock.
    val tick = remember { mutableStateOf(0) }
    // null means not loaded yet, so nothing is drawn until the first fetch finishes.
    var list by remember { mutableStateOf<List<UserCard>?>(null) }
    // A failed fetch becomes an empty list, which shows the "nobody blocked" hint.
    LaunchedEffect(tick.value) { list = runCatching { Repo.cloud.blocked() }.getOrDefault(emptyList()) }
    Column {
        if (list?.isEmpty() == true) Hint("Никто не заблокирован")
        list?.forEach { card ->
            Row(rowPad.clickable { model.go(Route.UserPage(card.id)) }, verticalAlignment = Alignment.CenterVertically) {
                Text(card.display, Modifier.weight(1f))
                OutlinedButton({ scope.launch { blockedListUnblock(card, tick) } }, content = blockedListUnblockButton)
            }
        }
    }
}
