package org.pelrolix.music.ui

import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.StandIn
import org.pelrolix.music.click
import org.pelrolix.music.composeRoot
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlaybackCache
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.settle
import org.pelrolix.music.stubs.Users
import org.pelrolix.music.texts
import org.pelrolix.music.ui.screens.SettingsScreen
import org.pelrolix.music.ui.screens.StatsScreen
import org.pelrolix.music.ui.screens.WaveScreen
import org.pelrolix.music.ui.theme.Accent
import org.pelrolix.music.ui.theme.AccentPalette
import org.pelrolix.music.ui.theme.Look
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Settings, Stats, the mix builder and My wave, each on its route as the shell's Page shows it. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    companion object {
        /**
         * Only reads StandIn.base, so its first access happens before any test here.
         */
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    private val http = OkHttpClient()
    /**
     * Set by show; reading it earlier throws because it is lateinit.
     */
    private lateinit var model: AppModel
    private var host: ActivityController<ComponentActivity>? = null

    /** Compose's frame clock outlives the test: no frame may stay scheduled when it ends. */
    @After fun close() { host?.pause()?.stop()?.destroy(); settle(2000) }

    private fun show(route: Route): View {
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { host = it }.get()
        PlayerConnection.connect(a)
        model = AppModel(MainScope())
        model.go(route)
        a.setContent {
            MaterialTheme {
                when (val r = model.route) {
                    Route.Stats -> StatsScreen(model)
                    Route.Wave -> WaveScreen(model)
                    is Route.SettingsPage -> SettingsScreen(model, r.section)
                    else -> SettingsScreen(model, null)
                }
            }
        }
        settle()
        return a.window.decorView
    }

    private fun until(what: String, cond: () -> Boolean) {
        // Up to 100 rounds of check, 50 ms sleep and settle(100), so at least 5 s of sleeping
        // before the final assertTrue rechecks once.
        repeat(100) { if (cond()) return; Thread.sleep(50); settle(100) }
        // The message is a String built when until is called, so texts quoted in it show the
        // screen before the wait began, not at the timeout.
        assertTrue(what, cond())
    }

    private fun yaToken(name: String): String = http.newCall(Request.Builder().url("${StandIn.base}/ya/token")
        .post(FormBody.Builder().add("username", name).build()).build()).execute().use { JSONObject(it.body!!.string()).getString("access_token") }

    private fun cloudLogin(name: String) = runBlocking {
        val l = Repo.cloud.loginStart()
        http.newCall(Request.Builder().url(l.url + "&name=$name").build()).execute().close()
        // Waits on the code from loginStart until the sign-in started above completes.
        Repo.cloud.loginWait(l.code)
    }

    private fun type(v: View, text: String) {
        fun find(n: SemanticsNode): SemanticsNode? =
            n.takeIf { SemanticsActions.SetText in it.config } ?: n.children.firstNotNullOfOrNull(::find)
        find(composeRoot(v)!!.semanticsOwner.unmergedRootSemanticsNode)!!.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    @Test
    fun yandexTokenSavedSignsInAndItsPlaylistsAppear() {
        // Clearing the token makes the Yandex connect button appear, so the first "Подключить"
        // click opens the Yandex field.
        Repo.ya.token = null
        val name = "tok${System.nanoTime()}"
        val v = show(Route.Settings)
        click(v, "Подключить")
        type(v, yaToken(name))
        click(v, "Сохранить")
        // Needs both the Repo flag and the user's name on screen.
        until("signed in as $name: ${texts(v)}") { Repo.ya.loggedIn && name in texts(v) }
        // The playlists may still be null before loading, hence orEmpty.
        until("playlists ${model.playlists}") { model.playlists.orEmpty().any { it.source == "ya" } }
    }

    @Test
    fun vkTokenSavedSignsInAndItsPlaylistsAppear() {
        Repo.ya.token = Users.issue("vkYa"); Repo.yt.cookie = "SID=${Users.issue("vkYt")}"; Repo.sc.token = Users.issue("vkSc")  // VK's is the first «Подключить» left
        // Cleared after the other three services are signed in.
        Repo.vk.token = null
        val v = show(Route.Settings)
        click(v, "Подключить")
        type(v, Users.issue("vkUser"))
        click(v, "Сохранить")
        until("VK signed in") { Repo.vk.loggedIn }
        until("playlists ${model.playlists}") { model.playlists.orEmpty().any { it.source == "vk" } }
    }

    @Test
    fun lookChangeRecoloursAtOnce() {
        val v = show(Route.SettingsPage("look"))
        click(v, "Mono")
        assertEquals("mono", Look.current.theme)
        click(v, "Мята")
        assertEquals(AccentPalette.preset("mint"), Accent.palette)
        click(v, "Сбросить к теме")
        // Resetting to the theme brings the button style back to the theme's own, circle for mono,
        // while the theme itself stays mono.
        assertEquals("circle", Look.current.buttons)
        assertEquals("mono", Repo.prefs.settings.value.theme)
        // Puts theme, accent and buttons back to fixed values, so later tests do not start from
        // the choices made here.
        Repo.prefs.update { it.copy(theme = "expressive", accent = "lavender", buttons = "cookie") }
    }

    @Test
    fun cacheClearsToZero() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        val c = PlaybackCache.get(ctx)
        // A key made unique with nanoTime gets a locked 100-byte hole; writing, committing and
        // releasing the span leaves 100 bytes in the cache before the screen opens.
        val hole = c.startReadWrite("t${System.nanoTime()}", 0, 100)
        c.startFile(hole.key, 0, 100).also { it.writeBytes(ByteArray(100)); c.commitFile(it, 100) }
        c.releaseHoleSpan(hole)
        val v = show(Route.Settings)
        // Waits for a size line other than zero, proving the written bytes are counted.
        until("size shown: ${texts(v)}") { texts(v).any { it.startsWith("Кэш: ") && it != "Кэш: 0 Б" } }
        click(v, "Очистить кэш")
        // Checks the cache itself as well as the label.
        until("cleared: ${texts(v)}") { "Кэш: 0 Б" in texts(v) && PlaybackCache.sizeBytes(ctx) == 0L }
    }

    @Test
    fun statsListThePlaysSentAndAMixIsBuiltFromThem() {
        // A fresh cloud account per run, so the stats hold only the plays logged below.
        cloudLogin("stats${System.nanoTime()}")
        val north = Track("ya:3001", "ya", "3001", "Северное сияние", "Полярная Ночь", "Северное сияние", "2001", 214, null)
        val ice = north.copy(id = "ya:3002", srcId = "3002", title = "Ледокол")
        // The first track is logged twice and the second once, which the stats show as ×2 on the
        // first.
        runBlocking { listOf(north, north, ice).forEach { Repo.cloud.logPlay(it, 200) } }
        val v = show(Route.Stats)
        until("stats: ${texts(v)}") { texts(v).containsAll(listOf("Полярная Ночь", "Северное сияние", "Ледокол", "×2")) }
        click(v, "Собрать микс")
        until("mix builder: ${texts(v)}") { "Создать микс" in texts(v) }
        click(v, "Создать микс")
        val mix = Repo.mixStore.mixes.value.first()
        // The mix holds each track once, in this order, although the first was played twice.
        assertEquals(listOf("ya:3001", "ya:3002"), mix.tracks.map { it.id })
    }

    @Test
    fun wavePlaysFavouritesTracksAndTopsUp() {
        Repo.setYandexToken(yaToken("wave${System.nanoTime()}"))
        // Likes artist 1001, so the wave is seeded from that favourite.
        runBlocking { Repo.likeArtist("ya", "1001", "Полярная Ночь", null, true) }
        val v = show(Route.Wave)
        click(v, "Слушать волну")
        until("wave queue") { PlayerConnection.queue.value.isNotEmpty() }
        val first = PlayerConnection.queue.value
        assertTrue("$first", first.all { it.artist == "Полярная Ночь" })
        // Jumping to the last queued track is what should make the wave add more, so the queue
        // must grow past its first size.
        PlayerConnection.playAt(first.lastIndex)
        until("topped up: ${PlayerConnection.queue.value.size}") { PlayerConnection.queue.value.size > first.size }
    }
}
