package org.pelrolix.music.data

/**
 * Given a track from any source, returns the same track (if its own service is
 * usable) or its best match in another usable service (its "twin"). Null if no
 * usable source can supply it.
 */
internal object PlayableResolver {
    suspend fun resolve(track: Track): Track? {
        if (Repo.usable(track.source)) { Repo.rememberTrack(track); return track }
        // Fallback services are tried in this fixed order, and the first one that yields a match
        // wins.
        for (s in listOf("ya", "vk", "yt", "sc").filter { Repo.usable(it) }) {
            val match = Match.find(track, search = Repo.sourceLookup(s)) ?: continue
            Repo.rememberTrack(match)
            return match
        }
        return null
    }
}
