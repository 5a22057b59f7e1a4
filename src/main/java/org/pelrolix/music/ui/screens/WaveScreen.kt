/*
 * Shows the wave page: a large tile that starts the wave, a row of mood swatches stored in prefs,
 * and further knobs. Wave.play builds a first batch of 20 tracks from favourite artists' popular
 * tracks and liked tracks, then plays it under a title that includes the mood. A watcher then
 * follows the player's queue and index. When the queue still begins with the wave's first track
 * and 3 or fewer tracks remain, it appends 10 more that are not among the last 40 ids. batch
 * splits each request between favourite-artist and liked picks, and between yt and other sources,
 * using percentages from settings.
 */
package org.pelrolix.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.pelrolix.music.data.FavArtist
import org.pelrolix.music.data.Freshness
import org.pelrolix.music.data.Repo
import org.pelrolix.music.data.Track
import org.pelrolix.music.data.emptyWaveMixerSet
import org.pelrolix.music.data.fetchLikedTracks
import org.pelrolix.music.playback.PlaybackEvents
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.AppModel
import org.pelrolix.music.ui.components.NyaoIcons
import org.pelrolix.music.ui.theme.NyaoColors
import org.pelrolix.music.ui.screens.ComposableSingletonsWaveScreen as WaveLabels

/**
 * Each key is the value stored in settings.mood. List order is the order of the on-screen row.
 */
private val moods = listOf(
    Mood("calm", "Спокойное", Color(0xFF7CE0C3), RoundedCornerShape(50)),
    Mood("energy", "Бодрое", Color(0xFFFFB4A8), CutCornerShape(14.dp)),
    Mood("sad", "Грустное", Color(0xFFB8A6FF), RoundedCornerShape(6.dp)),
    Mood("happy", "Весёлое", Color(0xFFFFD60A), CircleShape),
)

@Composable
fun WaveScreen(model: AppModel) {
    // Any settings change recomposes the page.
    val s by Repo.prefs.settings.collectAsState()
    val scope = rememberCoroutineScope()
    // While true, the tile ignores taps and its label reads "Собираю…".
    var busy by remember { mutableStateOf(false) }
    // Null when no mood is set or the stored key matches none. The tile then falls back to the
    // primary color.
    val mood = moods.find { it.key == s.mood }
    // На корне стека стрелки нет: пустой значок.
    SettingsPage(model, "Моя волна", backIcon = if (model.stack.size > 1) WaveLabels.backIcon else WaveLabels.emptyIcon) {
        Box(
            Modifier.fillMaxWidth().height(160.dp).clip(RoundedCornerShape(32.dp)).background(mood?.color ?: NyaoColors.primary)
                .clickable(enabled = !busy) { scope.launch { busy = true; Wave.play(); busy = false } },
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(NyaoIcons.waves, null, Modifier.size(40.dp), tint = NyaoColors.Ink)
                Text(if (busy) "Собираю…" else "Слушать волну", color = NyaoColors.Ink, style = MaterialTheme.typography.titleLarge)
            }
        }
        Text("Настроение", style = MaterialTheme.typography.titleSmall)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Tapping the selected mood clears it to null, and tapping another selects it. For
            // example, with "calm" stored, tapping calm gives null and tapping sad gives "sad".
            moods.forEach { m ->
                Column(Modifier.weight(1f).clickable { Repo.prefs.update { it.copy(mood = if (it.mood == m.key) null else m.key) } },
                    horizontalAlignment = Alignment.CenterHorizontally) {
                    // The selected swatch is drawn at full color, the others at 35% alpha.
                    Box(Modifier.size(56.dp).clip(m.shape).background(if (m == mood) m.color else m.color.copy(alpha = 0.35f)))
                    Text(m.title, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        WaveKnobs(s)
    }
}

/** «Моя волна»: лайки и треки любимых артистов; очередь пополняется, когда подходит к концу. */
internal object Wave {
    /**
     * This object-level scope outlives the screen, so refills continue after leaving the page.
     * SupervisorJob keeps one failed child from cancelling the scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The id of the first track of the current wave. The watcher uses it to tell whether the queue
     * still belongs to this wave.
     */
    private var head: String? = null
    /**
     * This cache is cleared on each play. The first batch fills it, and refills reuse it.
     */
    private var liked: List<Track>? = null
    /**
     * The one active refill watcher. A new play cancels the old one.
     */
    private var watch: Job? = null

    suspend fun play() {
        liked = null
        // A failed build counts as empty and ends with a message instead of playback.
        val first = runCatching { batch(20, emptyWaveMixerSet()) }.getOrDefault(emptyList())
        if (first.isEmpty()) return PlaybackEvents.emit("Для волны нужны лайки или любимые артисты")
        head = first[0].id
        val mood = moods.find { it.key == Repo.prefs.settings.value.mood }
        // The title gets the mood name as a suffix, for example "Моя волна · Спокойное".
        PlayerConnection.playList(first, 0, "Моя волна" + (mood?.let { " · ${it.title}" } ?: ""))
        // The index at which a refill was last attempted. It starts at -1, before any refill.
        var tried = -1
        watch?.cancel()
        watch = scope.launch {
            // combine emits whenever either the queue or the index changes, pairing their latest
            // values.
            combine(PlayerConnection.queue, PlayerConnection.index) { q, i -> q to i }.collect { (q, i) ->
                if (q.firstOrNull()?.id != head || q.size - i > 3 || i == tried) return@collect
                // This is recorded before fetching, so later emissions at the same index do
                // nothing even if the fetch yields no tracks.
                tried = i
                val recent = q.takeLast(40).mapTo(HashSet()) { it.id }
                // If excluding the last 40 ids leaves nothing, it retries with no exclusions, so
                // repeats are possible.
                val more = runCatching { batch(10, recent).ifEmpty { batch(10, emptyWaveMixerSet()) } }.getOrDefault(emptyList())
                PlayerConnection.append(more)
            }
        }
    }

    /**
     * refYa is preferred, then refYt, then ref. The part before the first ':' is the source and
     * the part after is the id. "ya:" gives a null id, while a ref with no colon passes the whole
     * string as both. A null page yields no tracks.
     */
    private suspend fun artistTracks(f: FavArtist): List<Track> {
        val ref = f.refYa ?: f.refYt ?: f.ref
        return Repo.artistPage(ref.substringBefore(':'), ref.substringAfter(':').ifEmpty { null }, f.name)?.popular.orEmpty()
    }

    /** [n] треков не из [exclude]: любимым артистам — доля boostShare, YouTube Music — доля ytmShare. */
    private suspend fun batch(n: Int, exclude: Set<String>): List<Track> = coroutineScope {
        // Settings and favourites are read once per batch.
        val s = Repo.prefs.settings.value
        val favs = Repo.favourites.value
        // The first 10 favourite artists are fetched in parallel. Each failure becomes an empty
        // list.
        val fav = favs.take(10).map { async { runCatching { artistTracks(it) }.getOrDefault(emptyList()) } }
        // Liked tracks are fetched only when the cache is empty, while the artist requests are
        // already running.
        val likes = liked ?: fetchLikedTracks().also { liked = it }
        // The pool keeps available, non-excluded tracks, one per id.
        val favPool = fav.awaitAll().flatten().filter { it.available && it.id !in exclude }.distinctBy { it.id }
        // Integer percentage of n. For example, n = 20 with a share of 30 gives 6 favourite picks.
        val favN = n * Freshness.boostShare(s.waveFresh, favs.size) / 100
        // Favourite picks come first, then liked picks up to n, deduplicated by id. With diversity
        // "artists", only the first track of each artist survives.
        val picked = (Freshness.recencyPick(favPool, favN, s.waveFresh) +
            Freshness.recencyPick(likes.filter { it.id !in exclude }, n, s.waveFresh)).distinctBy { it.id }
            .let { if (s.diversity == "artists") it.distinctBy { t -> t.artist } else it }
        // For example, n = 10 with ytmShare 40 gives 4 yt slots.
        val ytN = n * s.ytmShare / 100
        // The result takes up to ytN yt tracks, fills with others up to n minus those, and pads
        // with leftover yt before shuffling. With 6 yt and 3 others, that gives 4 + 3 + 2 = 9.
        val (yt, rest) = picked.partition { it.source == "yt" }
        (yt.take(ytN) + rest.take(n - minOf(ytN, yt.size)) + yt.drop(ytN)).take(n).shuffled()
    }
}
