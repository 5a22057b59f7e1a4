/*
 * Loads the mobile site's playlist page for a user id and extracts each playlist's owner, id,
 * optional access hash, title and cover from the HTML with regular expressions. Results keep page
 * order, and only the first occurrence of each owner/id pair is kept.
 */
package org.pelrolix.music.data

import okhttp3.Request

/** Scrapes the mobile site's playlist page, skipping repeated owner/id pairs. */
internal suspend fun VkApi.playlistsViaMobile(me: Long): List<VkMobilePlaylist> {
    val (_, html) = send(Request.Builder()
        .url("${base.replace("://", "://m.")}/audio?act=audio_playlists$me")
        .header("X-Requested-With", "XMLHttpRequest"))
    val seen = HashSet<String>()
    // Groups are the owner id (which may be negative), the playlist id, an optional hex access
    // hash, and at most 1500 characters of link body, matched lazily up to the first </a>.
    return Regex("""act=audio_playlist(-?\d+)_(\d+)(?:&(?:amp;)?access_hash=([0-9a-f]+))?[^>]*>([\s\S]{0,1500}?)</a>""").findAll(html)
        .filter { seen.add("${it.groupValues[1]}_${it.groupValues[2]}") }.map {
            val link = it.groupValues[4]
            // The title is the trimmed text of the first element whose class contains Title or
            // title, or empty if there is none.
            val title = Regex("class=\"[^\"]*(?:Title|title)[^\"]*\"[^>]*>([^<]+)<").find(link)?.groupValues?.get(1)?.trim().orEmpty()
            // The cover is the first https URL inside a CSS url(...), cut at a quote, parenthesis
            // or ampersand, or null if there is none.
            val cover = Regex("""url\((?:&quot;|'|")?(https:[^)'"&]+)""").find(link)?.groupValues?.get(1)
            VkMobilePlaylist(it.groupValues[1], it.groupValues[2], it.groupValues[3], title, 0, cover)
        }.toList()
}
