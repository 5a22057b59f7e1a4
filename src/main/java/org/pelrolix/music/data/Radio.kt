package org.pelrolix.music.data

/** Рекомендательная очередь: из сида — стартовая пачка, затем добавка,
 *  подогнанная под текущую очередь. */
class Radio(private val ya: YandexApi, private val yt: YtMusicApi,
            private val sc: ScApi, private val vk: VkApi,
            private val isDown: (String) -> Boolean) {
    private var seed: Track? = null
    private val seen = HashSet<String>()
    private val played = ArrayList<Track>() // что уже звучало в сессии

    private suspend fun fetchFor(t: Track, first: Boolean,
                                 queueIds: List<String>): List<Track> = when (t.source) {
        "yt" -> yt.radio(t.srcId)
        "sc" -> sc.related(t.srcId)                 // похожее по треку
        // у VK радио нет: ищем по главному артисту трека
        "vk" -> vk.search(LastFm.mainArtist(t.artist))
        "ya" -> if (first) ya.radioStart(t.srcId) else ya.radioMore(queueIds)
        else -> emptyList()
    }

    /** Оставить доступные и ещё не встречавшиеся треки и запомнить их как прозвучавшие. */
    private fun take(list: List<Track>): List<Track> {
        // Unavailable tracks are filtered out before seen.add, so they are never marked as seen.
        // seen.add returns false for an id already met, which drops duplicates both within one
        // batch and across the session.
        val out = list.filter { it.available && seen.add(it.id) }
        played += out
        return out
    }

    suspend fun start(t: Track): List<Track> {
        // сервис сида не отвечает — радио не запускаем
        if (isDown(t.source))
            throw ApiException("Этот сервис сейчас не отвечает — радио по треку недоступно")
        // Clearing both sets restarts the session. Adding the seed to seen keeps any later batch
        // from returning it again.
        seed = t; seen.clear(); played.clear(); seen.add(t.id); played += t; return listOf(t) + take(fetchFor(t, true, emptyList()))
    }
    suspend fun more(queueIds: List<String>): List<Track> {
        // Before start there is no seed, so nothing is added.
        val s = seed ?: return emptyList()
        val src = s.source
        // Only queue ids prefixed with the seed's source are passed on.
        val ctx = queueIds.filter { it.startsWith("$src:") }
        // для yt и sc добавка идёт от случайного уже звучавшего трека того же источника
        var sub = if (src == "yt" || src == "sc")
            played.filter { it.source == src }.randomOrNull() ?: s else s
        // At most three fetches. Each empty or all-repeat batch switches the source track.
        repeat(3) {
            // A failed fetch counts as an empty attempt rather than ending the radio.
            val r = try { fetchFor(sub, false, ctx) } catch (_: Throwable) { emptyList() }
            val novel = take(r)
            if (novel.isNotEmpty()) return novel
            // пусто или одни повторы — следующая попытка от случайного звучавшего трека
            sub = played.randomOrNull() ?: s
        }
        return emptyList()
    }
}
