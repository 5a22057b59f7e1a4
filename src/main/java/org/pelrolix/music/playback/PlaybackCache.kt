/*
 * Lazily creates one process-wide SimpleCache in cacheDir/audio, which evicts least recently used
 * data once it passes MAX_BYTES. It shares a single StandaloneDatabaseProvider for its index. Both
 * getters use double-checked locking on this object; get calls database inside its own lock, which
 * works because the lock is reentrant. sizeBytes and clear go through get, so calling either one
 * creates the cache if it does not exist yet.
 */
package org.pelrolix.music.playback

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * Транспортный LRU-кэш *потоков* (не оффлайн-загрузок).
 * 1 ГБ — потолок хранилища. Ленивая синглтон-инициализация.
 */
@UnstableApi
object PlaybackCache {

    /** 1 ГБ. */
    const val MAX_BYTES: Long = 1024L * 1024 * 1024

    @Volatile private var cache: SimpleCache? = null
    @Volatile private var db: StandaloneDatabaseProvider? = null

    /**
     * The application context keeps the singleton from holding on to an Activity.
     */
    fun database(context: Context): StandaloneDatabaseProvider =
        db ?: synchronized(this) {
            db ?: StandaloneDatabaseProvider(context.applicationContext).also { db = it }
        }

    fun get(context: Context): SimpleCache =
        cache ?: synchronized(this) {
            cache ?: SimpleCache(
                File(context.applicationContext.cacheDir, "audio"),
                LeastRecentlyUsedCacheEvictor(MAX_BYTES),
                database(context),
            ).also { cache = it }
        }

    /** Актуальный размер кэша в байтах. */
    fun sizeBytes(context: Context): Long = get(context).cacheSpace

    /** Удалить все ресурсы (очистить транспортный кэш). */
    fun clear(context: Context) {
        val c = get(context)
        // The keys are copied first, so the loop never iterates a set that removeResource is
        // changing.
        for (key in c.keys.toList()) c.removeResource(key)
    }
}
