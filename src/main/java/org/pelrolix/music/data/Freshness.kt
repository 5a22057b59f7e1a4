package org.pelrolix.music.data

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * Repli "fraîcheur".
 */
object Freshness {

    /** Tirage pondéré : les premiers éléments de [list] ont plus de chances d'être retenus. */
    fun <T> recencyPick(list: List<T>, n: Int, fresh: Int): List<T> {
        if (list.isEmpty() || n <= 0) return emptyList()
        val f = fresh.coerceIn(0, 100) / 100.0
        // Never below 5. fresh 100 gives 5 (steep bias to the head); fresh 0 gives the list size.
        val spread = max(5.0, list.size.toDouble() * (1.0 - f).pow(2) + 5 * f)
        return list
            .mapIndexed { i, t ->
                val recency = exp(-i / spread)
                val u = Math.random()
                // u^(1/recency) leaves index 0 uniform and pushes later items toward 0, so earlier
                // items tend to sort first.
                t to u.pow(1.0 / recency)
            }
            .sortedByDescending { it.second }
            .take(n)
            .map { it.first }
    }

    /**
     * Part du quota dédiée au re-classement par la fraîcheur, 0–45 (%).
     */
    fun boostShare(fresh: Int, favorites: Int): Int {
        val base = fresh.coerceIn(0, 100) * 0.27
        val weight = if (favorites > 0) 18.0 else 0.0
        // fresh 100 with favorites gives 18 + 27 = 45; without favorites, 27.
        return min(45.0, weight + base).toInt()
    }
}
