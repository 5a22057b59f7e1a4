package org.pelrolix.music.ui

import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.StandIn
import org.pelrolix.music.click
import org.pelrolix.music.composeRoot
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Offline
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.settle
import org.pelrolix.music.stubs.Users
import org.pelrolix.music.texts
import org.pelrolix.music.ui.screens.ArtistScreen
import org.pelrolix.music.ui.screens.HomeScreen
import org.pelrolix.music.ui.screens.LibraryScreen
import org.pelrolix.music.ui.screens.PlaylistScreen
import org.pelrolix.music.ui.screens.SearchScreen
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Home, library, playlist page, artist page and search on their routes, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ScreensTest {
    companion object {
        /**
         * Only reads StandIn.base, so whatever its first access sets up happens before any test of
         * this class runs.
         */
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    /**
     * Holds the controller of the activity built by show, so close can tear it down; it stays null
     * in tests that never call show.
     */
    private var host: ActivityController<ComponentActivity>? = null

    /**
     * The safe calls make this a no-op when show was not called; the long settle afterwards lets
     * pending work finish before the next test.
     */
    @After fun close() { host?.pause()?.stop()?.destroy(); settle(2000) }

    /** The pages as the shell's Page shows them, from [route]; [ya] and [yt] sign those services in as new users. */
    private fun show(route: Route, ya: String?, yt: String? = null): View {
        ya?.let { Repo.setYandexToken(Users.issue("$it${System.nanoTime()}")) }
        yt?.let { Repo.setYtCookie("SID=${Users.issue(it)}") }
        // The setup call takes the activity through create, start and resume, and the controller
        // is stored in host before the activity is returned.
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { host = it }.get()
        PlayerConnection.connect(a)
        val model = AppModel(MainScope())
        // The route is set before setContent, so the first composition already shows the target
        // screen.
        model.go(route)
        a.setContent {
            MaterialTheme {
                when (val r = model.route) {
                    Route.Home -> HomeScreen(model)
                    Route.Library -> LibraryScreen(model)
                    Route.Search -> SearchScreen(model)
                    is Route.PlaylistPage -> PlaylistScreen(model, r.playlist)
                    is Route.ArtistPage -> ArtistScreen(model, r)
                    else -> {}
                }
            }
        }
        settle()
        // The decor view is kept in view because until requests layout on its compose root.
        return a.window.decorView.also { view = it }
    }

    /**
     * Set by show; until dereferences it with !!, so until only works after show.
     */
    private var view: View? = null

    /** Robolectric draws no frames, so a lazy list that keeps its size is laid out only when a layout is requested. */
    private fun until(what: () -> Any?, ok: () -> Boolean) {
        // Up to 200 rounds of check, 30 ms sleep, settle(50) and a layout request, which is at
        // least 6 s of sleeping before it fails with what() in the message.
        repeat(200) { if (ok()) return; Thread.sleep(30); settle(50); composeRoot(view!!)?.view?.requestLayout() }
        error("timed out: ${what()}")
    }

    private fun await(v: View, vararg want: String): List<String> {
        // The condition uses containsAll, so order and extra texts do not matter; the list is read
        // again once the condition holds.
        until({ texts(v) }) { texts(v).containsAll(want.toList()) }
        return texts(v)
    }

    /**
     * Walks level by level: each step yields all children of the previous level, and an empty
     * level ends the sequence via ifEmpty { null }. The unmerged tree keeps an icon's content
     * description on its own node.
     */
    private fun nodes(v: View): List<SemanticsNode> = generateSequence(listOf(composeRoot(v)!!.semanticsOwner.unmergedRootSemanticsNode)) {
        l -> l.flatMap { it.children }.ifEmpty { null } }.flatten().toList()

    private fun clickIcon(v: View, desc: String) {
        // The `in` check matches a whole entry of the description list, not a substring.
        var n: SemanticsNode? = nodes(v).first { desc in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
        // Climbs to the nearest ancestor with OnClick, since the described icon itself may carry
        // none; with no such ancestor, !! throws.
        while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun type(v: View, text: String) {
        // Takes the shallowest text field in level order, so the screen must contain one.
        nodes(v).first { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        settle()
    }

    @Test
    fun homeShowsThePlaylistsAndOpensOne() {
        val v = show(Route.Home, "home")
        await(v, "Плейлист дня")
        click(v, "Плейлист дня")
        await(v, "Северное сияние", "Glass Rivers", "Дом без окон")
    }

    @Test
    fun libraryListsLikedTracksAndPlaylists() {
        Repo.setYandexToken(Users.issue("lib${System.nanoTime()}"))
        // The like is made before the screen opens, so the library loads it already liked; the
        // exact title filter picks one track out of search results that can also match by word
        // prefix.
        runBlocking { Repo.like(Repo.searchIn("ya", "Маяк").first { it.title == "Маяк" }, true) }
        val v = show(Route.Library, null)
        await(v, "Маяк")
        click(v, "Плейлисты")
        await(v, "Плейлист дня")
    }

    @Test
    fun playlistPagePlaysFromARowAndDownloads() {
        val v = show(Route.Home, "pl")
        await(v, "Плейлист дня")
        click(v, "Плейлист дня")
        await(v, "Glass Rivers")
        click(v, "Glass Rivers")
        // Waits on the player rather than the screen, since a row tap changes
        // PlayerConnection.current.
        until({ PlayerConnection.current.value }) { PlayerConnection.current.value?.title == "Glass Rivers" }
        // Expects four tracks in the queue, not just the tapped one.
        assertEquals(4, PlayerConnection.queue.value.size)
        click(v, "Скачать")
        await(v, "Скачано · удалить")
        assertTrue(Offline.state.value.ids.containsAll(listOf("ya:3001", "ya:3004")))
    }

    @Test
    fun aPlaylistLeftWhileLoadingIsNotKeptEmpty() {
        Repo.setYandexToken(Users.issue("left${System.nanoTime()}"))
        val model = AppModel(MainScope())
        // The job is cancelled before the load reaches the network, so the test never races the stand-in.
        runBlocking { launch(Job().apply { cancel() }, CoroutineStart.UNDISPATCHED) { model.fetchPlaylistTracks("ya:103372440:1001") }.join() }
        // The map is the failure message; the cancelled load must leave no entry for that id.
        assertTrue(model.playlistTracks.toString(), "ya:103372440:1001" !in model.playlistTracks)
    }

    @Test
    fun transferToYandexReportsMatchedAndUnmatched() {
        // Both services are signed in, giving a YouTube source playlist and a Yandex target.
        val v = show(Route.Library, "tr", yt = "tryt")
        click(v, "Плейлисты")
        await(v, "Зимний чилл")
        click(v, "Зимний чилл")
        await(v, "Neon Tide")
        clickIcon(v, "Перенести в другой сервис")
        click(v, "Яндекс Музыка")
        val t = await(v, "Перенесено 2 из 5")
        assertTrue(t.toString(), t.containsAll(listOf("Kira Lane — Neon Tide", "Moss & Stone — Cellar Door [Live Session]", "Теремок — Сквозняк")))
        // Checks through Repo that a Yandex playlist with the same title now holds 2 tracks, the
        // same 2 the report counts.
        assertTrue(runBlocking { Repo.ya.playlists() }.any { it.title == "Зимний чилл" && it.count == 2 })
    }

    @Test
    fun searchPutsTheArtistFirstAndFiltersBySource() {
        val v = show(Route.Search, null)
        type(v, "Kira Lane")
        var t = await(v, "Исполнитель", "Paper Moon")
        // The text right after the artist name must be the artist label, so the artist row comes
        // first.
        assertEquals("Исполнитель", t[t.indexOf("Kira Lane") + 1])
        assertTrue(t.toString(), t.indexOf("Kira Lane") < t.indexOf("Paper Moon"))
        click(v, "SoundCloud")
        t = await(v, "Neon Tide")
        // After the SoundCloud filter, only the SC badge may remain and a track the filter should
        // drop must be gone.
        assertTrue(t.toString(), "SC" in t && "Я" !in t && "YT" !in t && "Slow Light" !in t)
    }

    @Test
    fun artistPageTogglesFavourite() {
        val v = show(Route.ArtistPage("ya", "1002", "Kira Lane"), "ar")
        // The current favourite state is read rather than assumed, so the toggle is checked from
        // whichever state the page starts in.
        val was = "♥ В любимых" in await(v, "Популярное", "Альбомы и синглы")
        click(v, if (was) "♥ В любимых" else "♡ В любимые")
        await(v, if (was) "♡ В любимые" else "♥ В любимых")
        // Repo stores the favourite under source and id joined by a colon.
        assertEquals(!was, Repo.favourites.value.any { it.ref == "ya:1002" })
    }
}
