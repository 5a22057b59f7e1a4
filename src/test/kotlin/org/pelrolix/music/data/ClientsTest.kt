/*
 * Exercises Repo's source clients end to end against the StandIn server: a playlist load, a
 * transfer between sources, radio, the vk playlist list and the lastfm connect. Before each test,
 * Repo is initialised on the Robolectric application and gets fresh tokens from Users.issue. The
 * uniq suffixes make each test sign in as a new user, and every suspend call runs inside
 * runBlocking.
 */
package org.pelrolix.music.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.StandIn
import org.pelrolix.music.stubs.Users
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ClientsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    @Before
    fun signIn() {
        Repo.init(RuntimeEnvironment.getApplication())
        Repo.setYandexToken(Users.issue(uniq("ya")))
        Repo.vk.token = Users.issue(uniq("vk"))
    }

    @Test
    fun aYandexPlaylistLoads() = runBlocking {
        assertEquals(listOf("ya:3001", "ya:3011", "ya:3021", "ya:3004"), Repo.playlistTracks("ya:103372440:1001").map { it.id })
    }

    @Test
    fun transferFromYouTubeToYandexCreatesThePlaylistAndReportsTheRest() = runBlocking {
        val tracks = Repo.playlistTracks("yt:RDCLAK5uy_winter01")
        val r = Repo.transfer(tracks, "Зима", "ya") { _, _, _ -> }
        // The transfer result lists the source tracks that found no match on the target; the
        // matched ones fill the new playlist, whose id comes back as playlistId.
        assertEquals(listOf("kNeonTide13", "mCellarDr31", "tDraught023"), r.unmatched.map { it.srcId })
        assertEquals(listOf("ya:3001", "ya:3011"), Repo.playlistTracks(r.playlistId!!).map { it.id })
    }

    @Test
    fun radioFromATrackReturnsNovelTracks() = runBlocking {
        val radio = Radio(Repo.ya, Repo.yt, Repo.sc, Repo.vk) { false }
        val first = radio.start(Repo.searchIn("ya", "Северное сияние").first { it.srcId == "3001" })
        val more = radio.more(first.map { it.id })
        assertTrue("$first $more", first.size > 1 && more.isNotEmpty())
        // If the combined list and its id set have the same size, no id repeats within the first
        // batch, within the second, or across both.
        assertEquals((first + more).size, (first + more).map { it.id }.toSet().size)
    }

    @Test
    fun vkPlaylistsComeThroughTheMobilePage() = runBlocking {
        assertTrue(Repo.vk.playlists().any { it.id == "vk:-41001_21_9f3e0c" && it.title == "Зимний вечер" })
    }

    @Test
    fun lastFmConnectReturnsTheUserName() = runBlocking {
        assertEquals("lena", Repo.lastfm.connect { httpGet("$it&name=lena") })
        assertTrue(Repo.lastfm.loggedIn)
    }
}
