package org.pelrolix.music.ui.screens

import androidx.compose.runtime.Composable
import org.pelrolix.music.ui.AppModel

@Composable
fun UserScreen(model: AppModel, key: String) {
    TODO("Screens: friends hub, user page, add-friend sheet (nick, link, NFC), friend picker, profile and nick, blocked list, inbox")
}
