/*
 * Holds fixed pieces of Compose UI as top-level lambda values: button contents built from an icon,
 * a gap and a Russian label, text-only labels, icons with or without spoken descriptions, and one
 * centred loading spinner. None of them takes parameters or reads state, so each draws the same
 * thing every time and has no call-order rules. The RowScope receivers let them go straight into
 * slots that lay content out in a row, while the plain () -> Unit ones fit slots with no receiver.
 * Because each is one shared value, every caller passes the same lambda object.
 */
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
 * The icon is sized to 18dp and followed by a 6dp spacer, so the label "Add" starts 24dp after the
 * row's content edge. The null content description leaves the text as the only thing a screen
 * reader announces.
 */
internal val addFriendButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.personAdd, null, androidx.compose.ui.Modifier.size(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(6.dp))
    androidx.compose.material3.Text("Добавить")
}
/**
 * "No" holds only text, so the surrounding button's own sizing alone decides its width.
 */
internal val declineRequestButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Нет")
}
internal val acceptRequestButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Принять")
}
internal val markReadButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Прочитано")
}
internal val friendNickText: @Composable () -> Unit = { ->
    androidx.compose.material3.Text("@ник друга")
}
internal val friendSearchIcon: @Composable () -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.search, null)
}
/**
 * Same 18dp icon plus 6dp gap layout as addFriendButton, with a share icon and the label "Link".
 */
internal val inviteLinkButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.share, null, androidx.compose.ui.Modifier.size(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(6.dp))
    androidx.compose.material3.Text("Ссылка")
}
internal val nfcButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.nfc, null, androidx.compose.ui.Modifier.size(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(6.dp))
    androidx.compose.material3.Text("Приложить телефон")
}
/**
 * Text-only "Add", unlike addFriendButton, which puts a person-add icon in front of the same word.
 */
internal val addButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Добавить")
}
internal val cancelRequestButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Отменить")
}
internal val acceptButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Принять")
}
internal val alreadyFriendsButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("В друзьях")
}
internal val unblockButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Разблокировать")
}
internal val nfcSettingsButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Открыть настройки NFC")
}
/**
 * Unlike the decorative row icons, this passes "Back" as the content description, because an
 * icon-only control has no text for a screen reader to announce.
 */
internal val userBackIcon: @Composable () -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.arrowBack, "Назад")
}
internal val editProfileIcon: @Composable () -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.edit, "Изменить профиль")
}
/**
 * The LazyItemScope receiver lets this be given as item content of a lazy list. fillMaxWidth with
 * 40dp padding on every side keeps the spinner centred horizontally and 40dp clear of neighbouring
 * items.
 */
internal val profileLoadingIndicator: @Composable (LazyItemScope.() -> Unit) = {
    androidx.compose.foundation.layout.Box(modifier = androidx.compose.ui.Modifier.fillMaxWidth().padding(40.dp), contentAlignment = androidx.compose.ui.Alignment.Center, content = { androidx.compose.material3.CircularProgressIndicator(color = org.pelrolix.music.ui.theme.NyaoColors.lavender) })
}
internal val editProfileButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Изменить")
}
internal val shareInviteButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.qrCode, null, androidx.compose.ui.Modifier.size(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(6.dp))
    androidx.compose.material3.Text("Поделиться")
}
/**
 * Uses an 8dp gap instead of 6dp, so "Mix for two" starts 26dp after the start of the 18dp waves
 * icon.
 */
internal val duoMixButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.waves, null, androidx.compose.ui.Modifier.size(18.dp))
    androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(8.dp))
    androidx.compose.material3.Text("Микс на двоих")
}
internal val playForSelfIcon: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.playArrow, "Включить себе")
}
internal val moreIcon: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.moreVert, "Ещё")
}
internal val removeFriendText: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Удалить из друзей")
}
/**
 * Null description, so nothing is spoken for this icon; any spoken label has to come from
 * elsewhere, such as removeFriendText.
 */
internal val removeFriendIcon: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.personRemove, null)
}
internal val unblockText: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Разблокировать")
}
internal val blockText: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Заблокировать")
}
internal val blockIcon: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Icon(org.pelrolix.music.ui.components.NyaoIcons.block, null)
}
internal val nickLabel: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("Ник")
}
/**
 * Renders a lone "@"; nickPromptPrefix draws the identical symbol as a separate value.
 */
internal val profileNickPrefix: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("@")
}
internal val bioLabel: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("О себе")
}
internal val saveButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Сохранить")
}
/**
 * Same "Unblock" label as unblockButton, kept as its own value so each can be changed without
 * touching the other.
 */
internal val blockedListUnblockButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Разблокировать")
}
internal val nickPromptPrefix: @Composable (() -> Unit) = { ->
    androidx.compose.material3.Text("@")
}
internal val nickDoneButton: @Composable RowScope.() -> Unit = { ->
    androidx.compose.material3.Text("Готово")
}
