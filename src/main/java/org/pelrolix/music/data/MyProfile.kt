package org.pelrolix.music.data

/** Настройки приватности и профиля текущего пользователя. */
data class MyProfile(
    val nick: String,
    val nickSet: Boolean,
    val bio: String,
    val visibility: String,
    val showNow: Boolean,
    val showStats: Boolean,
    val showLikes: Boolean,
    val invisible: Boolean,
    val allowDuo: Boolean = true
)
