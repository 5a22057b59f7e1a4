/*
 * Tests PlayerConnection and its neighbours against the StandIn server: queue commands, the widget
 * and its toggle, a Live pause, offline play, a Together room during an outage, and radio. until
 * polls a condition while the main looper, and optionally the player clock, advance. cloudDevice
 * signs in another Cloud under its own prefs, and ytTracks builds tracks from the Catalog songs
 * available on yt. Each test connects first and stops the player afterwards.
 */
package org.pelrolix.music.playback

import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.pelrolix.music.R
import org.pelrolix.music.StandIn
import org.pelrolix.music.data.Cloud
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.settle
import org.pelrolix.music.stubs.Catalog
import org.pelrolix.music.stubs.StubServer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

internal val app: Application get() = RuntimeEnvironment.getApplication()

/** Lets the main looper run until [ok] holds; with [clock], the player's clock runs too (tracks load and play on). */
internal fun until(what: String, ms: Long = 60_000, clock: Boolean = true, ok: () -> Boolean) {
    // The deadline uses wall time. Each pass either advances the looper clock by 50 ms or runs
    // only what is due now, then sleeps 10 ms so the server threads can answer.
    val end = System.currentTimeMillis() + ms
    while (!ok()) {
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        if (clock) settle(50) else shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** Another device of the stand-in cloud's user [name], signed in through its login page. */
internal fun cloudDevice(name: String, device: String): Cloud = runBlocking {
    val c = Cloud(app.getSharedPreferences(device, 0), "${StandIn.base}/cloud")
    val l = c.loginStart()
    // The name is URL-encoded because callers pass names with spaces. Loading the page signs the
    // name in before loginWait.
    URL(l.url + "&name=" + URLEncoder.encode(name, "UTF-8")).readText()
    c.loginWait(l.code)
    c
}

/**
 * Takes n songs after skipping skip of them, each with 2 as its duration argument. Different
 * skips, such as 6 and 8 below, keep the tests on distinct tracks.
 */
internal fun ytTracks(n: Int, skip: Int = 0) = Catalog.songs("yt").filter { it.available("yt") }.drop(skip).take(n).map {
    val id = it.ids.getValue("yt")
    Track("yt:$id", "yt", id, it.title("yt"), it.artistName("yt"), it.album.title, null, 2, null)
}

// The offline play goes first: under Robolectric the one shared player may stall loading after earlier tests.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }
    private val p get() = PlayerConnection
    private fun ids() = p.queue.value.map { it.id }
    private fun ids(vararg t: Track) = t.map { it.id }

    @Before fun connect() = p.connect(app)
    @After fun stop() { p.player?.stop(); settle() }

    @Test fun aListPlaysAndTheQueueFollowsTheCommands() {
        val t = ytTracks(4)
        // Starting at index 1 of four tracks: next goes to 2 and prev back to 1. move(0, 3) gives
        // t1, t2, t3, t0, so the current track sits at index 0. removeAt(1) drops t2, and playNext
        // puts x right after t1.
        p.playListAt(t, 1, "list", 0, false)
        until("loaded") { p.current.value?.id == t[1].id }
        assertEquals(ids(*t.toTypedArray()), ids())
        p.next(); until("next") { p.index.value == 2 && p.current.value?.id == t[2].id }
        p.prev(); until("prev") { p.index.value == 1 && p.current.value?.id == t[1].id }
        p.move(0, 3); until("move") { ids() == ids(t[1], t[2], t[3], t[0]) }
        assertEquals(0, p.index.value)
        p.removeAt(1); until("remove") { ids() == ids(t[1], t[3], t[0]) }
        val x = ytTracks(1, 4)[0]
        p.playNext(x); until("playNext") { ids() == ids(t[1], x, t[3], t[0]) }
        assertEquals(t[1].id, p.current.value?.id)
    }

    @Test fun theWidgetFollowsThePlayerAndItsToggleAndLivePause() {
        val mgr = AppWidgetManager.getInstance(app)
        val w = shadowOf(mgr).createWidget(NyaoWidget::class.java, R.layout.widget_player)
        // The player may belong to an earlier test's Application: the widget is drawn from the state last pushed.
        fun widget(id: Int): View { NyaoWidget().onUpdate(app, mgr, intArrayOf(w)); return shadowOf(mgr).getViewFor(w).findViewById<View>(id)!! }
        val t = ytTracks(2, 6)
        p.play(t, 0)
        until("playing", clock = false) { p.playing.value }
        until("widget", clock = false) { (widget(R.id.w_title) as TextView).text == p.current.value?.title }
        // Starting PlaybackService with the widget's toggle action stands in for pressing the
        // widget button.
        Robolectric.buildService(PlaybackService::class.java, Intent(NyaoWidget.ACTION_TOGGLE)).create().startCommand(0, 1)
        until("paused by the widget", clock = false) { !p.playing.value && widget(R.id.w_play).contentDescription == "Играть" }

        p.toggle(); until("playing again", clock = false) { p.playing.value }
        val other = cloudDevice("Playback ${System.nanoTime()}", "pb-other")
        Repo.cloud.token = other.token
        Live.hold(app, "test")
        try {
            // Repo now holds the other device's token, so the same user sends pause to this
            // device's id, and it must reach the player through Live.
            runBlocking { Repo.cloud.me(); other.connectCmd(Repo.cloud.deviceId, "pause") }
            until("paused by a Live command", clock = false) { !p.playing.value }
        } finally { Live.release("test"); Repo.cloud.token = null }
    }

    @Test fun aDownloadedPlaylistIsFullyCachedAndPlaysWithTheStandInStopped() {
        val t = ytTracks(2, 8)
        Offline.download(app, "yt:pb-offline", "Offline", t)
        until("downloaded") { Offline.state.value.ids.containsAll(t.map { it.id }) && Offline.state.value.progress.isEmpty() }
        // The port is kept so that finally can restart the server on it, since StandIn.base stays
        // fixed for later tests. While the server is down, the tracks can only play from the
        // offline cache.
        val port = StandIn.base.substringAfterLast(':').toInt()
        StubServer.stop()
        try {
            p.play(t, 0)
            // Waiting for either ready or an error lets a failed load end the wait early, so
            // assertNull can report it.
            until("playing offline") { p.player!!.playbackState == Player.STATE_READY || p.player!!.playerError != null }
            assertNull(p.player!!.playerError)
            p.next(); until("second offline") { p.index.value == 1 && p.player!!.playbackState == Player.STATE_READY }
        } finally {
            StubServer.start(port)
            Offline.remove("yt:pb-offline", t)
        }
    }

    @Test fun aRoomOutlivesARefreshWhileTheNetworkIsDown() {
        Repo.cloud.token = cloudDevice("Room ${System.nanoTime()}", "pb-room").token
        val room = runBlocking { Together.create() }
        val port = StandIn.base.substringAfterLast(':').toInt()
        StubServer.stop()
        try {
            runBlocking { Together.refresh() }
            assertEquals(room.code, Together.room.value?.code)
        } finally { StubServer.start(port); Together.leave(true); Repo.cloud.token = null }
    }

    @Test fun startRadioExtendsTheQueue() {
        val seed = ytTracks(1)[0]
        p.startRadio(seed)
        until("radio") { p.queue.value.size > 1 && p.current.value?.id == seed.id && p.playing.value }
    }
}
