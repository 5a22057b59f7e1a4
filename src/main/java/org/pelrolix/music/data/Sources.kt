package org.pelrolix.music.data

/** Чередует списки по очереди: первый элемент каждого, затем второй… ([a1, b1, a2, b2, b3]). */
fun <T> alternateAll(vararg lists: List<T>): List<T> {
    val out = ArrayList<T>(lists.sumOf { it.size })
    for (i in 0 until (lists.maxOfOrNull { it.size } ?: 0))
        for (l in lists) if (i < l.size) out += l[i]
    return out
}

/** Название сервиса по коду источника. */
fun sourceName(code: String): String = when (code) {
    "ya" -> "Яндекс Музыка"
    "yt" -> "YouTube Music"
    "sc" -> "SoundCloud"
    "vk" -> "VK"
    else -> code
}
