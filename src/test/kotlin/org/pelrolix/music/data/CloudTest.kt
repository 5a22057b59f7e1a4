/*
 * Tests the Cloud client against the StandIn server's cloud endpoints: invites and friends between
 * two installs, Live event order, play stats, and the maintenance and outage flags. The file-level
 * helpers here also serve the package's other tests. device makes a second install by giving a
 * Cloud its own freshly named SharedPreferences and signing it in through signIn.
 */
package org.pelrolix.music.data

import java.io.File
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.StandIn
import org.pelrolix.music.playback.Live
import org.pelrolix.music.stubs.CloudStub
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

private val http = OkHttpClient()
internal fun httpGet(url: String) = http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
/**
 * Appends the last six digits of System.nanoTime. For example, a nanoTime of 123456789012 gives
 * name + 789012, so users created by different tests rarely clash on the shared server.
 */
internal fun uniq(name: String) = name + System.nanoTime() % 1_000_000

/** Telegram sign-in as the stand-in has it: its page signs in the name given. */
internal suspend fun signIn(c: Cloud, name: String) {
    // The order matters: loginStart yields a page url and a code, loading that page with a name
    // signs the name in, and only then is loginWait given the code.
    val l = c.loginStart()
    httpGet(l.url + "&name=" + name)
    c.loginWait(l.code)
}

internal fun song(src: String, id: String, title: String, artist: String = "Kira Lane", duration: Int = 205) =
    Track("$src:$id", src, id, title, artist, "", null, duration, null)

@RunWith(RobolectricTestRunner::class)
class CloudTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val t1 = song("ya", "3011", "Glass Rivers")
    private val t2 = song("ya", "3012", "Paper Moon")

    /** A second install: its own prefs (device) signed in as [name]. */
    private fun device(name: String) =
        Cloud(app.getSharedPreferences(uniq("dev"), 0), "${StandIn.base}/cloud").also { runBlocking { signIn(it, name) } }

    @Test
    fun inviteMakesFriendsAndASharedTrackReachesTheInbox() = runBlocking {
        val a = device(uniq("ann")); val b = device(uniq("bob"))
        val (ann, rel) = b.invitePreview(a.invite().code)
        assertEquals("none", rel)
        assertEquals("sent", b.requestFriend(id = ann!!.id))
        val bob = a.requests().first.single()
        a.acceptFriend(bob.id)
        assertEquals(listOf(ann.id), b.friends().map { it.user.id })
        assertEquals(listOf(bob.id), a.friends().map { it.user.id })
        a.shareTrack(bob.id, t1, "🔥")
        val item = b.inbox().single()
        assertEquals(ann.id to t1.id, item.from.id to item.track?.id)
    }

    @Test
    fun eventsReachLiveInOrder() = runBlocking {
        val name = uniq("eve")
        signIn(Repo.cloud, name)
        val other = device(name)
        // UNDISPATCHED starts the collection on this thread at once, so the subscription to
        // Live.events exists before the pushes below. The filter keeps only "now" events, and
        // take(2) ends the collection after two of them.
        val got = async(Dispatchers.IO, CoroutineStart.UNDISPATCHED) {
            withTimeout(40_000) { Live.events.filter { it.optString("type") == "now" }.take(2).toList() }
        }
        Live.hold(app, "test")
        try {
            other.pushNow(t1, 0.0, true)
            other.pushNow(t2, 0.0, true)
            assertEquals(listOf(t1.id, t2.id), got.await().map { it.getJSONObject("track").getString("id") })
        } finally { Live.release("test") }
    }

    @Test
    fun statsReflectThePlaysSent() = runBlocking {
        val a = device(uniq("sam"))
        a.logPlay(t1, 120); a.logPlay(t2, 180); a.logPlay(t1, 60)
        val s = a.stats("week")
        // Three plays of 120, 180 and 60 seconds add up to 360 seconds, reported as 6 minutes over
        // 3 plays. t1, played twice, heads the top list.
        assertEquals(6 to 3, s.getInt("minutes") to s.getInt("plays"))
        val top = s.getJSONArray("artists").getJSONObject(0)
        assertEquals(listOf("Kira Lane", 6, 2), listOf(top.getString("name"), top.getInt("minutes"), top.getInt("tracks")))
        assertEquals(t1.id to 2, a.top(7).first().let { it.first.id to it.second })
    }

    @Test
    fun maintenanceAndTheFeedSwitchedOnShow() = runBlocking {
        val f = File(CloudStub.STATUS_FILE)
        // This file decides what CloudStub serves as status. The finally block deletes it and
        // refreshes, so later tests see the normal status again.
        f.writeText("""{"maintenance": {"active": true, "title": "Работы"}, "outages": ["vk"], "version": {"code": 70, "name": "1.0", "min": 65}}""")
        try {
            Repo.refreshStatus()
            assertTrue(Repo.status.value.maintenance.active)
            assertFalse(Repo.up("vk"))
            assertEquals(UpdateInfo(true, true, "1.0"), Updates.check(60))
        } finally { f.delete(); Repo.refreshStatus() }
    }
}
