/*
 * Drives the friends screens under Robolectric against a server started in the same JVM, using
 * real accounts created per test. Each test signs accounts in, switches between them by swapping
 * Repo.cloud.token, and hosts a screen in a fresh activity. It reads what is shown from the
 * semantics trees of all windows and taps nodes by their label. Waits poll both the UI and shared
 * state, because server calls finish asynchronously. The three flows cover search, request, accept
 * and remove; sending a track through the picker; and blocking and unblocking, with server-side
 * checks afterwards.
 */
package org.pelrolix.music

import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.Route
import org.pelrolix.music.ui.screens.BlockedList
import org.pelrolix.music.ui.screens.FriendPicker
import org.pelrolix.music.ui.screens.FriendsHub
import org.pelrolix.music.ui.screens.UserScreen
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode lets Compose lay out and draw for real inside the JVM.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendsScreensTest {
    companion object {
        /**
         * Reading the lazy base starts the server once, before any test in the class.
         */
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    /**
     * Each test gets a new Choreographer, so the frame dispatcher is repointed before the test
     * runs.
     */
    @Before fun frames() = freshFrames()

    /**
     * JUnit creates an instance per test, so each test gets its own five-digit suffix and nicks do
     * not clash on the shared server.
     */
    private val r = (10000..99999).random()
    private val ann = "ann$r"
    private val bob = "bob$r"

    /** Every window's roots, newest first (dialogs, sheets and menus are windows of their own). */
    @Suppress("UNCHECKED_CAST")
    private fun views(): List<View> {
        // Reads the hidden root-view list by reflection, because there is no public API that lists
        // every window.
        val g = Class.forName("android.view.WindowManagerGlobal")
        return g.getDeclaredField("mViews").apply { isAccessible = true }.get(g.getMethod("getInstance").invoke(null)) as List<View>
    }
    private fun nodes(): List<SemanticsNode> {
        // Walks each root depth-first in the reverse of views() order. tap uses the first match in
        // this sequence.
        return views().reversed().mapNotNull { composeRoot(it) }.flatMap { root ->
            buildList { fun walk(n: SemanticsNode) { add(n); n.children.forEach(::walk) }; walk(root.semanticsOwner.unmergedRootSemanticsNode) }
        }
    }
    /**
     * Falls back to the content description, so icon-only buttons such as "Ещё" can be tapped by
     * label.
     */
    private fun SemanticsNode.label() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }
        ?: config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("")
    private fun shown() = nodes().mapNotNull { it.label() }
    private fun tap(label: String) {
        // Text nodes usually carry no click action, so it climbs to the nearest ancestor that has
        // one.
        var n: SemanticsNode? = nodes().firstOrNull { it.label() == label } ?: error("no \"$label\" in ${shown()}")
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n!!.config[SemanticsActions.OnClick].action!!.invoke(); settle()
    }
    private fun type(text: String) {
        // Types into the first editable node found, which assumes one text field per screen.
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    }
    private fun waitFor(what: String, ok: () -> Boolean) {
        // Up to 80 rounds of 100 ms looper time plus 30 ms real sleep. The sleep gives network
        // threads wall-clock time to answer.
        repeat(80) { if (ok()) return; settle(100); Thread.sleep(30) }
        error("never: $what; shown ${shown()}")
    }

    /** Signs in to the stand-in as [name] (its nick too) and returns the token. */
    private fun account(name: String): String = runBlocking {
        val c = Repo.cloud
        // The login completes by requesting its URL with a name. The nick is then set to the same
        // name, so searches by nick find it.
        val l = c.loginStart()
        OkHttpClient().newCall(Request.Builder().url("${l.url}&name=$name").build()).execute().close()
        c.loginWait(l.code)
        c.updateProfile(JSONObject().put("nick", name))
        c.token!!
    }
    /**
     * Swaps the signed-in account and reloads friend state for it.
     */
    private fun use(token: String) { Repo.cloud.token = token; runBlocking { Friends.refresh() } }
    private fun friends(): Pair<String, String> {
        val a = account(ann); val b = account(bob)
        // A sends a request to B, then B accepts the first pending incoming request.
        runBlocking { use(a); Repo.cloud.requestFriend(bob); use(b); Repo.cloud.acceptFriend(Repo.cloud.requests().first.first().id) }
        return a to b
    }
    /** The screens as the app shows them: the hub (Together tab), a user page over it, the picker app-wide. */
    private fun host(content: @Composable (AppModel) -> Unit) = Robolectric.buildActivity(ComponentActivity::class.java).setup().apply {
        // Each hosted screen gets a fresh model, so navigation starts at the default route.
        val model = AppModel(MainScope())
        get().setContent { content(model) }
        settle()
    }
    /**
     * A user page replaces the hub when the route points to one. The picker is always composed, so
     * it can react to a share request.
     */
    private fun hub() = host { m -> (m.route as? Route.UserPage)?.let { UserScreen(m, it.key) } ?: FriendsHub(m); FriendPicker(m) }

    @Test
    fun findsByNickAddsAcceptsAndRemoves() {
        val a = account(ann); val b = account(bob)
        use(a)
        hub().apply {
            // The first "Добавить" opens search and the second adds the found user.
            tap("Добавить"); type(bob)
            waitFor("search") { "@$bob" in shown() }
            tap("Добавить")
            waitFor("request sent") { "Отменить" in shown() }
        }.destroy()
        use(b)
        hub().apply {
            waitFor("request") { "Принять" in shown() }
            tap("Принять")
            // Waits for both the friends state and the UI, because the list updates before the
            // request row disappears.
            waitFor("friend in hub") { Friends.friends.value.any { it.user.nick == ann } && "Принять" !in shown() }
            tap(ann)
            waitFor("user page") { "В друзьях" in shown() }
            tap("Ещё"); tap("Удалить из друзей")
            waitFor("removed") { "Добавить" in shown() && "В друзьях" !in shown() }
        }.destroy()
        // Checked on the server, not only on screen.
        assertTrue(runBlocking { Repo.cloud.friends() }.isEmpty())
    }

    @Test
    fun trackSentThroughPickerLandsInInbox() {
        val (a, b) = friends()
        use(a)
        hub().apply {
            // Setting a share request is what opens the picker.
            Friends.shareRequest.value = Track("ya:s$r", "ya", "s$r", "Song$r", "Artist", "", null, 120, null)
            settle(); tap("❤️"); tap(bob)
            // The picker clearing the request marks the send as done.
            waitFor("sent") { Friends.shareRequest.value == null }
        }.destroy()
        use(b)
        hub().apply { waitFor("inbox") { "Song$r — Artist" in shown() } }.destroy()
    }

    @Test
    fun blockHidesAndUnblockRestores() {
        val (a, b) = friends()
        use(a)
        hub().apply {
            tap(bob); waitFor("user page") { "В друзьях" in shown() }
            tap("Ещё"); tap("Заблокировать")
            waitFor("blocked") { "Разблокировать" in shown() }
        }.destroy()
        assertTrue(runBlocking { Repo.cloud.friends() }.isEmpty())
        use(b)
        // The blocked account can no longer find the blocker by search.
        assertTrue(runBlocking { Repo.cloud.searchUsers(ann) }.isEmpty())
        use(a)
        host { BlockedList(it) }.apply {
            waitFor("listed") { bob in shown() }
            tap("Разблокировать")
            waitFor("unblocked") { bob !in shown() }
        }.destroy()
        use(b)
        // After unblocking, search finds the user again.
        assertTrue(runBlocking { Repo.cloud.searchUsers(ann) }.isNotEmpty())
    }
}
