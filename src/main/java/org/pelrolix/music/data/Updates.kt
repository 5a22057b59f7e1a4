package org.pelrolix.music.data

/** The update feed (a cloud route): the latest version and the lowest one still supported. */
object Updates {
    /** Compares [versionCode] with the feed's `{code, name, min}`. */
    suspend fun check(versionCode: Int): UpdateInfo {
        val o = Repo.cloud.call("GET", "/app/version")
        return UpdateInfo(
            required = versionCode < o.optInt("min"),
            available = versionCode < o.optInt("code"),
            label = o.optString("name"),
        )
    }
}
