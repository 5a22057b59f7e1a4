package org.pelrolix.music.data

/**
 * Межсервисный матчинг: найти эквивалент Track на нашем источнике —
 * для перелива чужого плейлиста.
 * Ищем по "artist title" и берём лучший по similarity.
 */
object Match {
    private val BRACKETS = Regex("""[(\[{][^)\]}]*(feat|ft\.|prod|remaster|official|lyric|video|audio|explicit|версия|version|live|edit)[^)\]}]*[)\]}]""")
    private val DASH_TAIL = Regex("""\s[-–—]\s.*(remaster|version|edit|mix).*$""")
    private val FEAT_TAIL = Regex("""\s(feat(uring)?|ft)\.?\s[^-–—]*""")
    private val NOISE = Regex(
        """\b(remaster(ed)?( \d{4})?|\d{4} remaster(ed)?|official( music)? (video|audio)|lyrics?( video)?|audio|hd|hq|mv|clip|explicit|radio edit|original mix)\b"""
    )
    private val NON_WORD = Regex("""[^\p{L}\p{N}]+""")
    private val ARTIST_SPLIT = Regex(""",|&|\s+(?:feat|ft)\.?\s+""", RegexOption.IGNORE_CASE)

    /** Сводит строку к ядру трека для сравнения. */
    fun norm(s: String?): String {
        var x = (s ?: "").lowercase().replace('ё', 'е')
        x = BRACKETS.replace(x, " ")
        x = DASH_TAIL.replace(x, " ")
        x = FEAT_TAIL.replace(x, " ")
        x = NOISE.replace(x, " ")
        x = NON_WORD.replace(x, " ").trim()
        return x.replace(Regex("""\s+"""), " ")
    }

    fun artists(a: String?): List<String> =
        (a ?: "").split(ARTIST_SPLIT).map { norm(it) }.filter { it.isNotEmpty() }

    private fun tokens(s: String?): Set<String> = norm(s).split(' ').filter { it.isNotEmpty() }.toSet()

    private fun jaccard(a: Set<String>, b: Set<String>): Double {
        if (a.isEmpty() || b.isEmpty()) return 0.0
        val inter = a.count { it in b }
        return inter.toDouble() / (a.size + b.size - inter)
    }

    /** 0..1 — насколько cand похож на src. */
    fun similarity(src: Track, cand: Track): Double {
        val st = norm(src.title)
        val ct = norm(cand.title)
        var title = if (st.isNotEmpty() && st == ct) 1.0 else jaccard(tokens(src.title), tokens(cand.title))

        val sa = artists(src.artist)
        val ca = artists(cand.artist)
        var artist = if (sa.any { it in ca }) 1.0
        else jaccard(sa.joinToString(" ").split(' ').toSet(), ca.joinToString(" ").split(' ').toSet())

        // фит-артист в заголовке кандидата (не совпавший по полю) — добавка к артисту,
        // а заголовок сравнивается ещё раз без его токенов.
        val fa = sa.firstOrNull()
        if (artist < 1.0 && fa != null && (" $ct ").contains(" $fa ")) {
            artist = maxOf(artist, 0.8)
            val faTok = fa.split(' ').toSet()
            val t2 = tokens(cand.title).filter { it !in faTok }.toSet()
            title = maxOf(title, jaccard(tokens(src.title), t2))
        }

        var score = title * 0.6 + artist * 0.4
        if (src.duration > 0 && cand.duration > 0) {
            val d = kotlin.math.abs(src.duration - cand.duration)
            if (d <= 3) score += 0.08 else if (d > 20) score -= minOf(0.3, d / 200.0)
        }
        return (if (!cand.available) score - 0.4 else score).coerceIn(0.0, 1.0)
    }

    /** Запрос для поиска на источнике: "artist title" → запасной только "title". */
    fun query(t: Track): String = "${artists(t.artist).firstOrNull().orEmpty()} ${norm(t.title)}".trim()

    /**
     * Найти лучшее целевое соответствие [t] через [search] (куда переливаем).
     * Возвращает null если ничего не наскорило выше порога. [search] отдаёт кандидатов источника-цели.
     */
    suspend fun find(
        t: Track,
        minScore: Double = 0.62,
        search: suspend (String) -> List<Track>
    ): Track? {
        val queries = buildList {
            add(query(t))
            if (norm(t.title) != t.title.lowercase()) add("${t.artist} ${t.title}")
        }
        var best: Pair<Track, Double>? = null
        for (q in queries) {
            val cands = runCatching { search(q) }.getOrDefault(emptyList())
            for (c in cands.take(15)) {
                val s = similarity(t, c)
                val current = best
                if (current == null || s > current.second) best = c to s
            }
            if ((best?.second ?: 0.0) >= 0.85) break // хватит, нашли сильный матч
        }
        return best?.takeIf { it.second >= minScore }?.first
    }
}
