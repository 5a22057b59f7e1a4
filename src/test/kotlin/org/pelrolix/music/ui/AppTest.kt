/*
 * Drives MainActivity's Compose UI with native graphics against the StandIn server: maintenance,
 * invite and room links, the spotlight search, onboarding and the wave button. Tests read texts
 * and click through the semantics tree. Robolectric runs no frames or layout by itself, so until
 * advances the looper, sleeps for the server's threads and forces a layout pass. Before each test,
 * freshFrames rebinds the Compose dispatcher; after each, the activity is torn down, any room is
 * left and the cloud signs out.
 */
package org.pelrolix.music.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.MainActivity
import org.pelrolix.music.StandIn
import org.pelrolix.music.click
import org.pelrolix.music.composeRoot
import org.pelrolix.music.freshFrames
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.playback.Together
import org.pelrolix.music.settle
import org.pelrolix.music.stubs.CloudStub
import org.pelrolix.music.stubs.Users
import org.pelrolix.music.texts
import org.pelrolix.music.ui.screens.SpotlightOverlay
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    @Before fun freshChoreographer() = freshFrames()

    @After fun signOut() {
        controller?.pause()?.stop()?.destroy()
        runBlocking { Together.leave(silent = true); Repo.cloud.logout() }
    }

    private var controller: ActivityController<MainActivity>? = null
    private val activity get() = controller?.get()

    private fun start(intent: Intent? = null): MainActivity {
        // Resetting onboarded makes every start show onboarding first, and settle lets the first
        // frames and effects run before any text is read.
        Repo.prefs.update { it.copy(onboarded = false) }
        val c = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
            else Robolectric.buildActivity(MainActivity::class.java, intent)
        controller = c
        return c.setup().get().also { settle() }
    }

    /** Runs the UI until [cond] holds: the stand-in answers on other threads. */
    private fun until(what: () -> Any?, cond: () -> Boolean) {
        // Makes up to 150 passes, each advancing the looper 100 ms and sleeping 30 ms. On failure,
        // what() puts the last state seen into the message.
        repeat(150) { if (cond()) return; settle(100); Thread.sleep(30); layout() }
        fail("never: ${what()}")
    }

    private fun waitTexts(v: () -> View?, vararg want: String) {
        // Reads the texts anew on each call; a missing view, such as a dialog not yet shown,
        // counts as no texts.
        val now = { v()?.let(::texts).orEmpty() }
        until(now) { now().containsAll(want.toList()) }
    }

    /** Robolectric runs no layout pass by itself; lazy lists compose their items in it. */
    private fun layout() {
        // A showing dialog has its own Compose root, so it is laid out as well as the window.
        listOfNotNull(activity?.window?.decorView, dialog()).forEach { composeRoot(it)?.measureAndLayoutForTest() }
    }

    /**
     * Returns only the latest dialog, and only while it shows, so a dismissed dialog is never
     * searched.
     */
    private fun dialog(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

    private fun signIn(name: String) = runBlocking {
        val l = Repo.cloud.loginStart()
        // Loading the page signs the name in before loginWait. Later calls sign a different name
        // into the same Repo.cloud.
        URL("${l.url}&name=$name").readText()
        Repo.cloud.loginWait(l.code)
    }

    @Test
    fun maintenanceShowsItsScreenAndAToastUntilItEnds() {
        val status = File(CloudStub.STATUS_FILE)
        // While the status is active, a retry must show the still-working message. Once the status
        // is cleared, a retry must bring back the player button in place of the title.
        status.writeText("""{"maintenance": {"active": true, "title": "Чиним кабели"}}""")
        try {
            val v = start().window.decorView
            waitTexts({ v }, "Чиним кабели")  // watchMaintenance's first poll
            click(v, "Проверить снова")
            waitTexts({ v }, "Пока ещё чиним — загляни чуть позже")
            status.writeText("""{"maintenance": {"active": false}}""")
            click(v, "Проверить снова")
            until({ texts(v) }) { "Чиним кабели" !in texts(v) && "Перейти в плеер" in texts(v) }
        } finally {
            status.delete(); runBlocking { Repo.refreshStatus() }
        }
    }

    @Test
    fun inviteLinkAsksToAddTheFriendAndSendsTheRequest() {
        signIn("shellInviter")
        val invite = runBlocking { Repo.cloud.invite() }
        // The invite is made as the inviter, then the guest signs in on the same Repo.cloud. The
        // request must then appear in the second list returned by requests.
        signIn("shellGuest")
        val v = start(Intent(Intent.ACTION_VIEW, Uri.parse(invite.url))).window.decorView
        waitTexts(::dialog, "Добавить в друзья?", "shellInviter зовёт тебя в друзья")
        click(dialog()!!, "Добавить")
        waitTexts({ v }, "Заявка отправлена")
        assertTrue(runBlocking { Repo.cloud.requests().second.any { it.display == "shellInviter" } })
    }

    @Test
    fun roomLinkAsksToEnterAndJoins() {
        signIn("shellHost")
        val code = runBlocking { Repo.cloud.roomCreate().code }
        signIn("shellListener")
        start(Intent().putExtra("room", code).putExtra("roomFrom", "shellHost"))
        waitTexts(::dialog, "Войти в комнату?", "shellHost зовёт слушать вместе · $code")
        click(dialog()!!, "Войти")
        until({ Together.room.value }) { Together.room.value?.code == code }
    }

    @Test
    fun spotlightFindsALikedTrackByAWordOfItsTitle() {
        val form = FormBody.Builder().add("username", "shellFan").build()
        // Gets a ya access token by posting a username form to the server's token path, then reads
        // access_token from the JSON answer.
        val body = OkHttpClient().newCall(Request.Builder().url("${StandIn.base}/ya/token").post(form).build())
            .execute().use { it.body!!.string() }
        Repo.setYandexToken(JSONObject(body).getString("access_token"))
        try {
            runBlocking { Repo.ya.like("3003", true) }  // «Тёплый снег»
            val activity = start()  // the overlay alone: the search tab sits over HomeScreen
            // setContent replaces what start composed; a fresh AppModel on a composition-bound
            // scope drives the overlay.
            activity.setContent { val s = rememberCoroutineScope(); SpotlightOverlay(remember { AppModel(s) }) {} }
            settle()
            val v = activity.window.decorView
            fun walk(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::walk)
            // The text field is the first node offering SetText, and calling that action acts as
            // typing the word.
            val field = walk(composeRoot(v)!!.semanticsOwner.unmergedRootSemanticsNode)
                .first { it.config.getOrNull(SemanticsActions.SetText) != null }
            field.config[SemanticsActions.SetText].action!!(AnnotatedString("снег"))
            waitTexts({ v }, "В МЕДИАТЕКЕ", "Тёплый снег")
        } finally {
            Repo.ya.token = null
        }
    }

    @Test
    fun firstStartShowsOnboardingAndGoesToThePlayer() {
        val v = start().window.decorView
        assertTrue(texts(v).toString(), "Вся музыка в одном плеере. Войди, чтобы слушать вместе с друзьями." in texts(v))
        click(v, "Перейти в плеер")
        // The click must store onboarded before the home tab's text shows.
        assertTrue(Repo.prefs.settings.value.onboarded)
        waitTexts({ v }, "Главная")
    }

    @Test
    fun onboardingWaveButtonLeavesTheWavePlaying() {
        Repo.setYandexToken(Users.issue("shellWave"))
        try {
            runBlocking { Repo.ya.like("3003", true) }  // «Тёплый снег»
            val v = start().window.decorView
            click(v, "Запустить «Мою волну»")
            waitTexts({ v }, "Слушать волну")
            // The wave must start on the just-liked ya:3003 and be playing.
            until({ PlayerConnection.current.value }) { PlayerConnection.current.value?.id == "ya:3003" && PlayerConnection.playing.value }
        } finally {
            Repo.ya.token = null
        }
    }
}
