package org.pelrolix.music.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Every entry is a top-level val, so each lambda is built once and the same instance is passed on
 * every recomposition. The RowScope receiver lets it fill a Row-shaped content slot; the 18dp icon
 * and 6dp spacer keep the icon-to-label gap the same as the other labelled entries.
 */
internal val `lambda-1416519437`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.personAdd, null, androidx.compose.ui.Modifier.`size`(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.`width`(6.dp))
    androidx.compose.material3.Text("Добавить")
}
internal val `lambda-280634250`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Нет")
}
internal val `lambda-714097309`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Принять")
}
internal val `lambda571929931`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Прочитано")
}
/**
 * Has no scope receiver, so it fits plain () -> Unit slots rather than Row content.
 */
internal val `lambda-1954266047`: @Composable () -> Unit = { ->
    androidx.compose.material3.Text("@ник друга")
}
internal val `lambda1782717186`: @Composable () -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.search, null)
}
internal val `lambda1122285838`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.share, null, androidx.compose.ui.Modifier.`size`(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.`width`(6.dp))
    androidx.compose.material3.Text("Ссылка")
}
internal val `lambda1741248021`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.nfc, null, androidx.compose.ui.Modifier.`size`(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.`width`(6.dp))
    androidx.compose.material3.Text("Приложить телефон")
}
internal val `lambda-153793852`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Добавить")
}
internal val `lambda-1398842641`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Отменить")
}
internal val `lambda-1170380020`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Принять")
}
internal val `lambda2030372365`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("В друзьях")
}
internal val `lambda-2015072564`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Разблокировать")
}
internal val `lambda963154140`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Открыть настройки NFC")
}
/**
 * Shows only an icon with no visible text, so the description "Назад" is the only label a screen
 * reader gets.
 */
internal val `lambda-764767615`: @Composable () -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.arrowBack, "Назад")
}
internal val `lambda959456006`: @Composable () -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.edit, "Изменить профиль")
}
/**
 * The LazyItemScope receiver lets this serve as a list item. fillMaxWidth plus 40dp padding
 * centres the spinner horizontally and gives the item height even though it has no other content.
 */
internal val `lambda506031841`: @Composable (LazyItemScope.() -> Unit) = {
    androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.`fillMaxWidth`().`padding`(40.dp), contentAlignment = androidx.compose.ui.Alignment.Center, content = { androidx.compose.material3.CircularProgressIndicator(color = org.pelrolix.music.ui.theme.NyaoColors.lavender) })
}
internal val `lambda1556098973`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Изменить")
}
internal val `lambda57149375`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.qrCode, null, androidx.compose.ui.Modifier.`size`(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.`width`(6.dp))
    androidx.compose.material3.Text("Поделиться")
}
/**
 * Uses an 8dp gap, wider than the 6dp used by the other icon-and-label rows.
 */
internal val `lambda-1591856733`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.waves, null, androidx.compose.ui.Modifier.`size`(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.`width`(8.dp))
    androidx.compose.material3.Text("Микс на двоих")
}
/**
 * Icon-only, so the description "Включить себе" is its accessible name.
 */
internal val `lambda-1826626330`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.playArrow, "Включить себе")
}
internal val `lambda-877115392`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.moreVert, "Ещё")
}
internal val `lambda1111376573`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Удалить из друзей")
}
/**
 * A null description makes screen readers skip this icon, so any spoken label has to come from
 * text shown with it.
 */
internal val `lambda1861680410`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.personRemove, null)
}
internal val `lambda-2079539482`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Разблокировать")
}
internal val `lambda215117629`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Заблокировать")
}
/**
 * A null description makes screen readers skip this icon, so any spoken label has to come from
 * text shown with it.
 */
internal val `lambda965421466`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.block, null)
}
internal val `lambda902132644`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Ник")
}
internal val `lambda154210229`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("@")
}
internal val `lambda-1525419443`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("О себе")
}
internal val `lambda281912462`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Сохранить")
}
internal val `lambda-450181558`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Разблокировать")
}
internal val `lambda461649420`: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("@")
}
internal val `lambda-2117887515`: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Готово")
}
