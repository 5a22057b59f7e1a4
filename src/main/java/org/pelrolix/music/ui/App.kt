/*
 * Builds the app's root UI: a dark Material theme from the Look and NyaoColors values with a
 * two-font type scale, then Root, which starts the lifetime loops, gathers invites, room links,
 * social banners and toast messages into local state, and shows dialogs and overlays for them.
 * Root chooses between maintenance, onboarding and the tabbed layout. PhoneLayout turns AppModel's
 * back stack into the visible page, bottom tabs, mini player and the sliding now-playing sheet.
 * The one AppModel made in App is passed down everywhere; pages read model.route and move through
 * go, tab and back.
 */
package org.pelrolix.music.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import org.pelrolix.music.R
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.UpdateInfo
import org.pelrolix.music.data.UserCard
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.playback.PlaybackEvents
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.playback.SocialBanner
import org.pelrolix.music.playback.Together
import org.pelrolix.music.ui.components.Cover
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.screens.ArtistScreen
import org.pelrolix.music.ui.screens.FriendPicker
import org.pelrolix.music.ui.screens.HomeScreen
import org.pelrolix.music.ui.screens.LibraryScreen
import org.pelrolix.music.ui.screens.MaintenanceScreen
import org.pelrolix.music.ui.screens.NowPlayingScreen
import org.pelrolix.music.ui.screens.OnboardingScreen
import org.pelrolix.music.ui.screens.OutageBanner
import org.pelrolix.music.ui.screens.PlayerModeSingletons
import org.pelrolix.music.ui.screens.PlaylistScreen
import org.pelrolix.music.ui.screens.SearchScreen
import org.pelrolix.music.ui.screens.SettingsScreen
import org.pelrolix.music.ui.screens.SocialBannerCollector
import org.pelrolix.music.ui.screens.SpotlightOverlay
import org.pelrolix.music.ui.screens.StatsScreen
import org.pelrolix.music.ui.screens.TogetherScreen
import org.pelrolix.music.ui.screens.UserScreen
import org.pelrolix.music.ui.screens.WaveScreen
import org.pelrolix.music.ui.screens.joinTogether
import org.pelrolix.music.ui.screens.searchIcon
import org.pelrolix.music.ui.screens.sendFriendRequest
import org.pelrolix.music.ui.theme.AccentSync
import org.pelrolix.music.ui.theme.Look
import org.pelrolix.music.ui.theme.NyaoColors
import org.pelrolix.music.ui.theme.coverShape

/**
 * Both families come from bundled font resources with a single weight file each.
 */
private val onest = FontFamily(Font(R.font.onest))
private val unbounded = FontFamily(Font(R.font.unbounded))

/** Material's type scale: Unbounded for display, headline and large titles, Onest for the rest. */
private val nyaoType = Typography().run {
    // A local helper that swaps only the family, so each style keeps the size, weight and spacing
    // of Material's default scale.
    fun TextStyle.on(f: FontFamily) = copy(fontFamily = f)
    Typography(
        displayLarge = displayLarge.on(unbounded), displayMedium = displayMedium.on(unbounded),
        displaySmall = displaySmall.on(unbounded), headlineLarge = headlineLarge.on(unbounded),
        headlineMedium = headlineMedium.on(unbounded), headlineSmall = headlineSmall.on(unbounded),
        titleLarge = titleLarge.on(unbounded), titleMedium = titleMedium.on(onest), titleSmall = titleSmall.on(onest),
        bodyLarge = bodyLarge.on(onest), bodyMedium = bodyMedium.on(onest), bodySmall = bodySmall.on(onest),
        labelLarge = labelLarge.on(onest), labelMedium = labelMedium.on(onest), labelSmall = labelSmall.on(onest),
    )
}

/** The root of the UI: theme, the shell with its pages, and what shows over them. */
@Composable
fun App() {
    val scope = rememberCoroutineScope()
    // remember keeps a single AppModel across recompositions; its scope belongs to App's
    // composition, so work launched from clicks is cancelled when App leaves.
    val model = remember { AppModel(scope) }
    AccentSync()
    val b = Look.base
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = NyaoColors.lavender, onPrimary = NyaoColors.onLavender,
            primaryContainer = NyaoColors.primary, onPrimaryContainer = NyaoColors.onPrimary,
            secondaryContainer = NyaoColors.tonal, onSecondaryContainer = b.text,
            background = b.bg, onBackground = b.text, surface = b.bg, onSurface = b.text,
            surfaceVariant = b.s2, onSurfaceVariant = b.muted, outline = b.outline, outlineVariant = b.outlineVariant,
            surfaceContainerLowest = b.lowest, surfaceContainerLow = b.s1, surfaceContainer = b.s1,
            surfaceContainerHigh = b.s2, surfaceContainerHighest = b.highest,
        ),
        typography = nyaoType,
    ) {
        // The Surface paints the base background, and its content colour comes from the scheme's
        // matching on-colour (b.text), so plain Text needs no colour of its own.
        Surface(Modifier.fillMaxSize(), color = b.bg) { Root(model) }
    }
}

@Composable
private fun Root(model: AppModel) {
    // A scope tied to Root, used by banner and dialog clicks to start suspending work.
    val scope = rememberCoroutineScope()
    val uri = LocalUriHandler.current
    val settings by Repo.prefs.settings.collectAsState()
    val status by Repo.status.collectAsState()
    // Kept as a State object rather than delegated, because FriendsRefreshAction receives the
    // holder itself.
    val cloudUser = Repo.cloud.user.collectAsState()

    // Loops for the app's lifetime, started once.
    val requiredUpdate = remember { mutableStateOf<UpdateInfo?>(null) }
    // Keyed on Unit, this runs once per entry into composition; each loop is its own child
    // coroutine, so one that never returns does not hold up the others, and all are cancelled
    // together when Root leaves.
    LaunchedEffect(Unit) {
        launch { syncCloudLoop() }
        launch { flushScLikesLoop() }
        launch { watchMaintenance() }
        // UpdateCheckAction(requiredUpdate) builds an action and the trailing () invokes it; it is
        // given the state that the required-update dialog at the end reads.
        launch { UpdateCheckAction(requiredUpdate)() }
        launch { importYaArtistsInBackground() }
        launch { Together.refresh() }
    }
    // Keyed on the signed-in user, so the refresh runs again whenever the user changes, and a run
    // still going for the previous user is cancelled.
    LaunchedEffect(cloudUser.value) { FriendsRefreshAction(cloudUser)() }

    // What asks for an answer: an invite, a room link, a social banner.
    val invite = remember { mutableStateOf<Pair<String, UserCard?>?>(null) }
    // The room code paired with the inviter's name, which may be null; invite pairs a code with
    // its card, which is null when it could not be resolved.
    val askRoom = remember { mutableStateOf<Pair<String, String?>?>(null) }
    val banner = remember { mutableStateOf<SocialBanner?>(null) }
    LaunchedEffect(Unit) {
        launch { collectInviteLinks(model, invite) }
        launch { RoomLinkCollectionAction(askRoom)() }
        // The collector writes each new banner into the banner state that the card below reads.
        launch { Friends.banner.collect(SocialBannerCollector(banner)) }
    }

    val toast = remember { mutableStateOf<Toast?>(null) }
    // A LongRef survives recompositions, so ToastCollector can keep counting across every message
    // it receives.
    val seq = remember { Ref.LongRef() }
    // merge feeds player event messages and model.message texts into one stream, so both kinds
    // show in the same top toast.
    LaunchedEffect(Unit) { merge(PlaybackEvents.messages, model.messages).collect(ToastCollector(seq, toast)) }

    // Children draw in order, so the spotlight, the banner and the toast each cover the screen
    // chosen below.
    Box(Modifier.fillMaxSize()) {
        // Maintenance takes priority even before onboarding; the tabbed layout shows only when
        // neither applies.
        when {
            status.maintenance.active -> MaintenanceScreen(model)
            !settings.onboarded -> OnboardingScreen(model)
            else -> PhoneLayout(model, settings.isWaveLayout, settings.waveTab)
        }
        if (model.spotlight) SpotlightOverlay(model) { model.spotlight = false }
        // Closing only clears the banner; tapping clears it first, then acts on its kind.
        banner.value?.let { SocialBannerCard(it, Modifier.align(Alignment.TopCenter), { banner.value = null }) {
            banner.value = null
            when {
                // Joining a room suspends, so it runs in Root's scope instead of in the click
                // handler.
                it.kind == "room" -> scope.launch { joinTogether(it, model) }
                // A shared track plays on its own, as a one-item queue starting at index 0.
                it.kind == "share" && it.track != null -> PlayerConnection.play(listOf(it.track), 0)
                else -> it.user?.let { u -> model.go(Route.UserPage(u.id)) }
            }
        } }
        // Placed last, so at the top centre the toast covers a banner showing there.
        TopToast(toast, Modifier.align(Alignment.TopCenter))
    }

    // With a null card only the invite code can be shown, and confirming then just posts a message
    // instead of sending a request.
    invite.value?.let { (code, card) ->
        AlertDialog(
            onDismissRequest = { invite.value = null },
            title = addFriendQuestion,
            text = { Text(card?.let { "${it.display} зовёт тебя в друзья" } ?: "Приглашение $code") },
            confirmButton = {
                TextButton(onClick = {
                    invite.value = null
                    if (card != null) scope.launch { sendFriendRequest(card, {}, model) }
                    else model.message("Приглашение не открылось")
                }, content = addButtonText)
            },
            dismissButton = { TextButton(onClick = { invite.value = null }, content = cancelTextButton) },
        )
    }
    // The dialog text uses the inviter's name when the link carried one, otherwise just the room
    // code.
    askRoom.value?.let { (code, from) ->
        AlertDialog(
            onDismissRequest = { askRoom.value = null },
            title = enterRoomQuestion,
            text = { Text(if (from != null) "$from зовёт слушать вместе · $code" else "Комната $code") },
            confirmButton = {
                TextButton(onClick = {
                    askRoom.value = null
                    scope.launch {
                        // The join is awaited first; the page changes only if a room is set
                        // afterwards, so a failed join leaves the user where they were.
                        JoinRoomAction(code, model)()
                        if (Together.room.value != null) model.go(Route.Together)
                    }
                }, content = loginButton)
            },
            dismissButton = { TextButton(onClick = { askRoom.value = null }, content = cancelTextButton) },
        )
    }
    // The flag is cleared before sign-in starts, and the login page opens through the platform URI
    // handler.
    if (model.askLogin) {
        AlertDialog(
            onDismissRequest = { model.askLogin = false },
            title = { Text("Вход в Nyao") },
            text = { Text("Друзья, комнаты и синхронизация работают с аккаунтом Nyao. Вход — через Telegram.") },
            confirmButton = {
                TextButton(onClick = { model.askLogin = false; scope.launch { model.signIn(uri::openUri) } }, content = loginButton)
            },
            dismissButton = { TextButton(onClick = { model.askLogin = false }, content = cancelLoginButton) },
        )
    }
    FriendPicker(model)
    // Required: the dialog stays until the user goes to download (Settings → update).
    requiredUpdate.value?.let {
        // An empty onDismissRequest means back presses and outside taps do not close it; only the
        // button clears it, and it also moves to the update section of Settings.
        AlertDialog(
            onDismissRequest = {},
            title = PlayerModeSingletons.needUpdateText,
            text = PlayerModeSingletons.oldVersionMessage,
            confirmButton = {
                Button(onClick = { requiredUpdate.value = null; model.go(Route.SettingsPage("update")) },
                    content = PlayerModeSingletons.downloadButton)
            },
        )
    }
}

/** The pages with bottom tabs, the mini player, and now playing over them. */
@Composable
private fun PhoneLayout(model: AppModel, wave: Boolean, waveTab: Boolean) {
    // Wave layout drops Home and shows Wave first; waveTab adds Wave next to Home. With both false
    // the tabs are Home, Library, Together, Settings; with wave true they are Wave, Library,
    // Together, Settings.
    val tabs = buildList {
        if (!wave) add(Tab(Route.Home, "Главная", NyaoIcons.home))
        if (wave || waveTab) add(Tab(Route.Wave, "Волна", NyaoIcons.waves))
        add(Tab(Route.Library, "Медиатека", NyaoIcons.library))
        add(Tab(Route.Together, "Вместе", NyaoIcons.people))
        add(Tab(Route.Settings, "Настройки", NyaoIcons.settings))
    }
    // The first tab is the root page, Home or Wave, depending on the layout.
    val root = tabs.first().route
    // Keyed on root, so when the layout setting changes the stack is reset to the new root if its
    // bottom entry differs.
    LaunchedEffect(root) { if (model.stack.first() != root) model.tab(root, root) }
    var nowPlaying by remember { mutableStateOf(false) }
    // The nowPlaying handler is registered later, so when both are enabled it gets back presses
    // first: back closes the sheet before popping the stack.
    BackHandler(enabled = model.stack.size > 1) { model.back() }
    BackHandler(enabled = nowPlaying) { nowPlaying = false }

    val labels = Look.current.navLabels
    // The highlighted tab is the nearest tab route under the top of the stack, so with a stack of
    // Home, Library, PlaylistPage, Library stays selected.
    val selected = model.stack.lastOrNull { r -> tabs.any { it.route == r } }
    // State is saved per route.toString(), so scroll and fields of a page come back when the user
    // returns; routes with equal strings share one saved state.
    val pages = rememberSaveableStateHolder()
    Box(Modifier.fillMaxSize()) {
        // An empty layer filling the whole layout behind the column, handled by
        // PhoneLayoutPointerHandler.
        Box(Modifier.matchParentSize().pointerInput(Unit, PhoneLayoutPointerHandler))
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f).fillMaxWidth()) {
                val route = model.route
                pages.SaveableStateProvider(route.toString()) { Page(model, route) }
                // The outage notice floats over the bottom of every page except Home.
                if (route != Route.Home) {
                    OutageBanner(Modifier.align(Alignment.BottomCenter).padding(horizontal = 16.dp, vertical = 8.dp))
                }
            }
            // Sits between the page and the tabs; it takes no space while nothing is loaded.
            MiniPlayer { nowPlaying = true }
            NavigationBar(containerColor = NyaoColors.s1) {
                tabs.forEach { t ->
                    val on = t.route == selected
                    // A tab click resets the stack to the root alone or the root plus that tab,
                    // dropping any deeper pages.
                    NavigationBarItem(
                        selected = on,
                        onClick = { model.tab(t.route, root) },
                        icon = { Icon(if (on) t.iconOn else t.icon, t.label) },
                        label = if (labels) { { Text(t.label, maxLines = 1) } } else null,
                        alwaysShowLabel = labels,
                    )
                }
                // Search is never marked selected; it opens the spotlight overlay rather than
                // pushing a route.
                NavigationBarItem(
                    selected = false,
                    onClick = { model.spotlight = true },
                    icon = searchIcon,
                    label = if (labels) { { Text("Поиск", maxLines = 1) } } else null,
                    alwaysShowLabel = labels,
                )
            }
        }
        // Slides up from below by its own full height and, drawn last, covers the tabs and mini
        // player.
        AnimatedVisibility(nowPlaying, enter = slideInVertically { it }, exit = slideOutVertically { it }) {
            Box(Modifier.fillMaxSize().background(NyaoColors.bg)) {
                // The same handler sits behind now playing, filling the sheet.
                Box(Modifier.matchParentSize().pointerInput(Unit, PhoneLayoutPointerHandler))
                NowPlayingScreen(model) { nowPlaying = false }
            }
        }
    }
}

@Composable
private fun Page(model: AppModel, route: Route) = when (route) {
    Route.Home -> HomeScreen(model)
    Route.Library -> LibraryScreen(model)
    Route.Wave -> WaveScreen(model)
    Route.Search -> SearchScreen(model)
    Route.Together -> TogetherScreen(model)
    Route.Settings -> SettingsScreen(model, null)
    Route.Stats -> StatsScreen(model)
    is Route.PlaylistPage -> PlaylistScreen(model, route.playlist)
    is Route.ArtistPage -> ArtistScreen(model, route)
    is Route.UserPage -> UserScreen(model, route.key)
    is Route.SettingsPage -> SettingsScreen(model, route.section)
}

/** What plays, above the tabs; a tap opens now playing. Nothing while the player is empty. */
@Composable
private fun MiniPlayer(onOpen: () -> Unit) {
    val track by PlayerConnection.current.collectAsState()
    val playing by PlayerConnection.playing.collectAsState()
    // With no current track the function returns before emitting anything.
    val t = track ?: return
    Row(
        Modifier.padding(horizontal = 8.dp, vertical = 6.dp).fillMaxWidth().clip(RoundedCornerShape(20.dp))
            .background(NyaoColors.s2).clickable(onClick = onOpen).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Cover(t.cover, Modifier.size(44.dp), coverShape(12.dp))
        Column(Modifier.weight(1f)) {
            Text(t.title, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(t.artist, style = MaterialTheme.typography.bodySmall, color = NyaoColors.muted,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // A single toggle call serves both play and pause; the icon follows the playing flow.
        IconButton(onClick = { PlayerConnection.toggle() }) {
            Icon(if (playing) NyaoIcons.pause else NyaoIcons.playArrow, if (playing) "Пауза" else "Играть")
        }
    }
}

/** The latest toast at the top for its time; dragging it up dismisses it. */
@Composable
private fun TopToast(toast: MutableState<Toast?>, modifier: Modifier) {
    // One drag offset shared by whichever toast is showing.
    val drag = remember { mutableFloatStateOf(0f) }
    // Restarts for each new toast; after its time it clears only if the same toast is still shown,
    // so a newer one is left alone.
    LaunchedEffect(toast.value) {
        val t = toast.value ?: return@LaunchedEffect
        delay(t.durationMs)
        if (toast.value == t) toast.value = null
    }
    AnimatedContent(
        toast.value,
        modifier.statusBarsPadding().padding(top = 8.dp, start = 16.dp, end = 16.dp),
        transitionSpec = { (fadeIn() + slideInVertically { -it }) togetherWith (fadeOut() + slideOutVertically { -it }) },
        label = "toast",
    ) { t ->
        if (t != null) {
            // The handler and the pointerInput are keyed on the toast id, so each new toast gets a
            // fresh gesture handler.
            val dismiss = remember(t.id) { TopToastDragHandler({ toast.value = null }, drag) }
            // coerceAtMost(0f) lets the toast move only upward: a drag of 30 px down draws it at
            // 0, one of 40 px up at -40.
            Surface(
                Modifier.offset { IntOffset(0, drag.floatValue.coerceAtMost(0f).roundToInt()) }
                    .pointerInput(t.id, dismiss),
                shape = RoundedCornerShape(24.dp),
                color = NyaoColors.s3,
                contentColor = NyaoColors.text,
                shadowElevation = 6.dp,
            ) { animatedContentText(t.text) }
        }
    }
}

/** A social notice (Friends.banner, which also hides it after a while): tap to act, ✕ to close. */
@Composable
private fun SocialBannerCard(b: SocialBanner, modifier: Modifier, onClose: () -> Unit, onOpen: () -> Unit) {
    Row(
        modifier.statusBarsPadding().padding(horizontal = 12.dp, vertical = 8.dp).fillMaxWidth()
            .clip(RoundedCornerShape(24.dp)).background(NyaoColors.hero).clickable(onClick = onOpen)
            .padding(start = 12.dp, top = 10.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The user's picture is preferred over the track's cover; with neither, Cover shows its
        // plain tile.
        Cover(b.user?.picture ?: b.track?.cover, Modifier.size(40.dp), RoundedCornerShape(20.dp))
        Column(Modifier.weight(1f)) {
            Text(b.title, style = MaterialTheme.typography.titleSmall, color = NyaoColors.onPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(b.body, style = MaterialTheme.typography.bodySmall, color = NyaoColors.onPrimary.copy(alpha = 0.8f),
                maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = onClose) { Icon(NyaoIcons.close, "Закрыть", tint = NyaoColors.onPrimary) }
    }
}
