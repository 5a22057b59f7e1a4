/*
 * Tests Repo's cross-source features against the StandIn server: search and its per-source
 * arrangement, search surviving one failed source, matching a track across sources, merging local
 * and cloud state, and a like reaching both a source and the cloud. Before each test, Repo is
 * initialised and the ya and vk tokens are issued for the same fixed user.
 */
package org.pelrolix.music.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class RepoTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
    }

    @Before
    fun signIn() {
        Repo.init(RuntimeEnvironment.getApplication())
        Repo.setYandexToken(Users.issue("repo"))
        Repo.vk.token = Users.issue("repo")
    }

    @Test
    fun searchFindsTheSongOnEachSourceUnderItsFilterWithBestArtistFirst() = runBlocking {
        val r = Repo.search("Kira Lane")
        assertEquals("Kira Lane", r.artists.first().name)
        val ids = mapOf("ya" to "3011", "yt" to "kGlassRiv11", "sc" to "7011", "vk" to "-42002_456239011")
        for ((src, id) in ids) {
            val a = Search.arrange(r, src, "Kira Lane")
            assertTrue(src, a.tracks.all { it.source == src } && a.tracks.any { it.srcId == id })
        }
        assertEquals("ya", Search.arrange(r, "ya", "Kira Lane").best?.source)
    }

    @Test
    fun aDeadYandexLeavesTheRestOfSearch() = runBlocking {
        val ya = Repo.ya
        // Swaps in a ya client pointed at a local address the test treats as dead. Search must
        // still fill the other sources, and the finally block puts the original client back for
        // later tests.
        Repo.ya = YandexApi(Repo.prefs.sp, "http://127.0.0.1:9/ya")
        try {
            val r = Repo.search("Glass Rivers")
            assertTrue(r.ya.isEmpty() && r.sc.isNotEmpty())
        } finally { Repo.ya = ya }
    }

    @Test
    fun matchFindsTheSameSongAndRefusesAnother() = runBlocking {
        // The title carries a remaster suffix and the artist a featured guest, yet the match still
        // lands on ya:3011. A different title must give null.
        val t = song("yt", "x", "Glass Rivers (Remastered 2011)", "Kira Lane feat. Tomo")
        assertEquals("ya:3011", Match.find(t, search = Repo.sourceLookup("ya"))?.id)
        assertNull(Match.find(t.copy(title = "Neon Tide"), search = Repo.sourceLookup("ya")))
    }

    @Test
    fun syncMergesLocalAndCloudMixesAndFavourites() = runBlocking {
        val name = uniq("sync")
        // With the token cleared and push set to false, the local mix and the liked artist are set
        // up before this device signs in. A second Cloud, with its own prefs and signed in under
        // the same name, then pushes a remote mix and a remote artist.
        Repo.cloud.token = null
        val t = song("ya", "3001", "Северное сияние", "Полярная Ночь")
        Repo.mixStore.set(Repo.mixStore.mixes.value + Mix("mix:l$name", "Local $name", listOf(t)), push = false)
        Repo.likeArtist("ya", "1003", "Теремок", null, true)
        val other = Cloud(RuntimeEnvironment.getApplication().getSharedPreferences(name, 0), "${StandIn.base}/cloud")
        signIn(other, name)
        other.pushState("mixes", Repo.mixStore.toJson(listOf(Mix("mix:r$name", "Remote $name", listOf(t)))))
        other.pushState("artists", FavArtist.listToJson(listOf(FavArtist("yt:UCmossstone", null, "yt:UCmossstone", "Moss & Stone", null, 1))))
        signIn(Repo.cloud, name)
        // syncCloud returns the names of the state kinds it merged. After the sync, both this
        // device and the cloud must hold the local and the remote entries.
        assertTrue(Repo.syncCloud().containsAll(listOf("mixes", "artists")))
        val mixes = listOf("Local $name", "Remote $name")
        assertTrue(Repo.mixStore.mixes.value.map { it.title }.containsAll(mixes))
        assertTrue(Repo.mixStore.fromJson(arr(other.pullState("mixes"), "data")!!).map { it.title }.containsAll(mixes))
        val artists = listOf("Теремок", "Moss & Stone")
        assertTrue(Repo.favourites.value.map { it.name }.containsAll(artists))
        assertTrue(FavArtist.listFromJson(arr(other.pullState("artists"), "data")).map { it.name }.containsAll(artists))
    }

    @Test
    fun aLikeReachesTheCloudsState() = runBlocking {
        signIn(Repo.cloud, uniq("liker"))
        val t = Repo.searchIn("ya", "Glass Rivers").first()
        Repo.like(t, true)
        assertTrue(Repo.ya.likedTracks().any { it.id == t.id })
        assertTrue(arr(Repo.cloud.pullState("likes"), "data").objects().any { it.optString("id") == t.id })
    }
}
