package org.pelrolix.music.data

/** Ответ ленты обновлений: [required] — текущая версия больше не поддерживается, [label] — имя новой. */
data class UpdateInfo(val required: Boolean, val available: Boolean, val label: String)
