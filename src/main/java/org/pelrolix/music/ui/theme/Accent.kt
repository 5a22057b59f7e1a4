package org.pelrolix.music.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Глобальная (вне Compose) палитра акцентной темы. AccentSync публикует
 * сюда актуальную AccentPalette.
 */
object Accent {
    /**
     * Compose-backed state, so composables reading palette recompose whenever AccentSync or
     * applyLookNow assigns it.
     */
    var palette by mutableStateOf(AccentPalette.Lavender)

    // Пары (id пресета, подпись) для выбора акцента.
    val ids: List<Pair<String, String>> = listOf(
        "lavender" to "Лаванда",
        "coral" to "Коралл",
        "mint" to "Мята",
        "sun" to "Солнце",
        "cover" to "Из обложки",
    )
}
