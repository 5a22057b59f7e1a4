package org.pelrolix.music.ui.screens

import android.net.Uri
import org.pelrolix.music.data.Cloud
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.ui.AppModel

/** The code of an invite link "https://api.together.example/invite/<code>"; null for any other link. */
fun inviteCode(uri: Uri?): String? {
    val link = uri?.toString() ?: return null
    val prefix = "${Cloud.DEFAULT_BASE}/invite/"
    if (!link.startsWith(prefix)) return null
    return link.removePrefix(prefix).substringBefore('?').substringBefore('#').takeIf { it.isNotEmpty() && '/' !in it }
}

/** Logged out: the invite waits in [Friends.pendingInvite] until the sign-in the prompt asks for. */
fun openInvite(model: AppModel, code: String) {
    Friends.pendingInvite = code
    model.askLogin = true
}
