package org.pelrolix.music.data

/** Страница другого слушателя: отношение к нему (none, friends, …), что он слушает, статистика, значки, совпадение вкусов. */
data class PublicProfile(
    val user: UserCard,
    val relation: String,
    val bio: String = "",
    val now: FriendNow? = null,
    val stats: UserStats? = null,
    val badges: List<Badge> = emptyList(),
    val taste: TasteMatch? = null,
)
