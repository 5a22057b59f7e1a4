/*
 * Picks the track list for a source filter, then moves tracks credited to an artist whose
 * normalized name equals the query to the front.
 */
package org.pelrolix.music.data

import java.util.Locale

/** Раскладка результатов поиска по фильтру источника. */
object Search {

    /**
     * Each run of characters that are neither letters nor digits becomes one space.
     */
    private val NON_WORD = Regex("[^\\p{L}\\p{N}]+")
    /**
     * Splits credits on commas, ampersands, or feat/ft with optional dot between spaces.
     */
    private val SPLIT = Regex(",|&|\\s+(?:feat|ft)\\.?\\s+", RegexOption.IGNORE_CASE)

    /**
     * Example: "AC/DC!" lowercases to "ac/dc!", then becomes "ac dc " and trims to "ac dc"; null
     * gives "".
     */
    fun norm(s: String?): String {
        val lc = (s ?: "").lowercase().replace('ё', 'е')
        return NON_WORD.replace(lc, " ").trim()
    }

    data class Arranged(
        val tracks: List<Track>,
        val best: SearchArtist?,
        val artists: List<SearchArtist>,
        val albums: List<Playlist>,
    )

    /** Треки лучшего артиста поднимаются наверх, сам он убирается из списка артистов. */
    fun arrange(res: SearchResult, filter: String, q: String): Arranged {
        val tracks = when (filter) {
            "ya" -> res.ya
            "yt" -> res.yt
            "sc" -> res.sc
            "vk" -> res.vk
            else -> alternateAll(res.ya, res.yt, res.sc, res.vk)
        }
        /**
         * Any filter other than "all" keeps only entries whose source equals it.
         */
        val artists = if (filter == "all") res.artists else res.artists.filter { it.source == filter }
        val albums = if (filter == "all") res.albums else res.albums.filter { it.source == filter }
        // точное совпадение имени артиста = «лучший результат»
        val qn = norm(q)
        /**
         * An empty normalized query never picks a best artist; otherwise the first exact match
         * wins.
         */
        val best = if (qn.isNotEmpty()) artists.find { norm(it.name) == qn } else null
        val arranged = if (best != null) {
            val k = norm(best.name)
            // Partition keeps the original order inside both groups.
            val (mine, rest) = tracks.partition { t ->
                SPLIT.split(t.artist).map { norm(it) }.contains(k)
            }
            mine + rest
        } else tracks
        /**
         * Equality here is data-class equality, so identical duplicates of best are dropped too.
         */
        return Arranged(arranged, best, artists.filter { it != best }, albums)
    }
}
