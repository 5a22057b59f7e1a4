package org.pelrolix.music.ui.screens

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.MainActivity
import org.pelrolix.music.StandIn
import org.pelrolix.music.composeRoot
import org.pelrolix.music.data.Cloud
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.settle
import org.pelrolix.music.ui.AppModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NowPlayingTogetherTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
        private fun yt(id: String, title: String, dur: Int = 200) = Track("yt:$id", "yt", id, title, "Полярная Ночь", "", null, dur, null)
        private val p1 = yt("pNorthLight1", "Северное сияние (Official Audio)", 214)
        private val qs = listOf(p1, yt("pIcebreak02", "Ледокол"), yt("pWarmSnow003", "Теплый снег"), yt("qD", "Четвёртый"))
    }

    private var activity: ActivityController<MainActivity>? = null
    @After fun close() { activity?.pause()?.stop()?.destroy() }

    /** Shows [screen] in MainActivity (its own start: Repo, player, live events) in place of the app's root. */
    private fun show(screen: @Composable (AppModel) -> Unit) {
        val c = Robolectric.buildActivity(MainActivity::class.java).create().also { activity = it }
        c.get().setContent { val s = rememberCoroutineScope(); screen(remember { AppModel(s) }) }
        c.start().resume().visible(); settle()
    }

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        walk(composeRoot(activity!!.get().window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }
    private fun SemanticsNode.label() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
        ?: config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")
    private fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }

    /** Waits (real time, the stand-in answers on its own threads) until [ok]. */
    private fun until(ok: () -> Boolean) { repeat(60) { if (ok()) return; Thread.sleep(100); settle(200) }; assertTrue("timed out; ${nodes().mapNotNull { it.label() }}", ok()) }

    /** Clicks what shows [label]; with [near], the one closest to the node showing [near]. */
    private fun tap(label: String, near: String? = null) {
        var n: SemanticsNode? = if (near == null) nodes().last { it.label() == label } else {
            var a: SemanticsNode? = nodes().first { it.label() == near }
            while (a!!.all().none { it.label() == label }) a = a.parent
            a.all().first { it.label() == label }
        }
        while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n.config[SemanticsActions.OnClick].action!!.invoke(); settle()
    }

    private fun ids() = PlayerConnection.queue.value.map { it.srcId }

    private fun signIn(c: Cloud, name: String) = runBlocking {
        val l = c.loginStart(); URL(l.url + "&name=" + URLEncoder.encode(name, "UTF-8")).readText(); c.loginWait(l.code)
    }
    private fun otherDevice(name: String) = Cloud(RuntimeEnvironment.getApplication().getSharedPreferences("dev-$name", 0), "${StandIn.base}/cloud").also { signIn(it, name) }

    /**
     * One activity for all: under Robolectric, Compose stops recomposing in later tests of the same JVM
     * (its frame dispatcher keeps the first test's Choreographer). The queue row's menu is shown without
     * its DropdownMenu popup, whose frames never settle under Robolectric.
     */
    @Test
    fun nowPlayingConnectAndTogether() {
        val row = mutableIntStateOf(3)
        val screen = mutableStateOf("menu")
        show { m ->
            val q = PlayerConnection.queue.collectAsState()
            when (screen.value) {
                "menu" -> q.value.getOrNull(row.intValue)?.let { Column { TrackMenuContent(row.intValue, PlayerConnection.index.collectAsState(), it, q) {} } }
                "np" -> NowPlayingScreen(m) {}
                else -> TogetherScreen(m)
            }
        }
        // the queue menu moves, removes and plays next
        PlayerConnection.playListAt(qs, 0, "", 0, false); until { ids().size == 4 }
        tap("Выше")
        assertEquals(listOf("pNorthLight1", "pIcebreak02", "qD", "pWarmSnow003"), ids())
        tap("Убрать из очереди")
        assertEquals(listOf("pNorthLight1", "pIcebreak02", "qD"), ids())
        row.intValue = 2; settle()
        tap("Играть следующим")
        assertEquals(listOf("pNorthLight1", "qD", "pIcebreak02"), ids())

        // a lyric tap seeks
        PlayerConnection.playListAt(listOf(p1), 0, "", 0, false); until { ids() == listOf(p1.srcId) }
        screen.value = "np"; settle()
        tap("Текст")
        until { nodes().any { it.label() == "Полярная Ночь — строка 2" } }
        tap("Полярная Ночь — строка 2")
        // the line is at 53 s; the stand-in's tone lasts 2 s, so the player stops the seek at its end
        assertTrue(PlayerConnection.positionMs() in 1_500L..53_000L)

        // the Connect sheet lists a second device and its "pause" reaches it
        val name = "Connect ${System.nanoTime()}"
        signIn(Repo.cloud, name)
        val tablet = otherDevice(name)
        runBlocking { tablet.pushNow(qs[1], 12.0, true, null, 0.5); tablet.events(0) }
        tap("Устройства")
        until { nodes().any { it.label() == "Играть здесь" } }
        tap("Пауза", near = "Играть здесь")
        val cmds = runBlocking { tablet.events(0).second }.filter { it.optString("type") == "cmd" }
        assertEquals(listOf("toggle"), cmds.map { it.optString("cmd") })

        // a room created by one account and joined by another shows both members; the guest follows the host's track
        val host = otherDevice("Host ${System.nanoTime()}")
        val guest = "Guest ${System.nanoTime()}"
        signIn(Repo.cloud, guest)
        val room = runBlocking { host.roomCreate().also { host.roomState(it.code, qs[2], 3.0, true) } }
        screen.value = "together"; settle()
        var field: SemanticsNode? = null
        until { nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }?.also { field = it } != null }
        field!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(room.code.lowercase())); settle()
        tap("Войти в комнату")
        until { PlayerConnection.current.value?.id == qs[2].id && nodes().any { it.label() == "· $guest" } }
        assertTrue(nodes().any { it.label() == "· ${room.hostName}" })
    }
}
