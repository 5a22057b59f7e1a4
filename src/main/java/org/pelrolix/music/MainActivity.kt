/*
 * Entry activity that prepares shared state, connects to the player and routes incoming links
 * before it shows the Compose UI. Both launch intents and new intents go through handleLink. It
 * turns a URI into an invite value or passes an NFC URI to a waiting NfcShare reader. A room extra
 * becomes a room value on Friends. While started, the activity holds a "ui" reference on Live.
 */
package org.pelrolix.music

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import org.pelrolix.music.data.Repo
import org.pelrolix.music.playback.Friends
import org.pelrolix.music.playback.Live
import org.pelrolix.music.playback.NfcShare
import org.pelrolix.music.playback.PlayerConnection
import org.pelrolix.music.ui.App
import org.pelrolix.music.ui.screens.inviteCode
import org.pelrolix.music.ui.theme.applyLookNow

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Repo is initialised before its prefs are read two lines below.
        Repo.init(this)
        NfcShare.setEnabled(this, false)
        applyLookNow(Repo.prefs.settings.value)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        PlayerConnection.connect(this)
        // POST_NOTIFICATIONS needs a runtime grant only from Android 13 (TIRAMISU); older versions
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        // Handled before setContent, so invite and room values are already set when App first
        // composes.
        handleLink(intent)
        setContent { App() }
    }

    // Links arrive on launch and through onNewIntent; both go to handleLink.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleLink(intent)
    }

    private fun handleLink(intent: Intent?) {
        val fromIntent = intent?.data
        val fromNfc = if (fromIntent == null && intent?.action ==
            NfcAdapter.ACTION_NDEF_DISCOVERED) {
            // Without intent data, take the first NDEF record that converts to a URI.
            @Suppress("DEPRECATION")
            (intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES))
                ?.filterIsInstance<NdefMessage>()
                ?.flatMap { it.records.toList() }
                ?.firstNotNullOfOrNull { runCatching { it.toUri() }.getOrNull() }
        } else null
        val read = NfcShare.onRead
        // An NFC URI goes to the pending NfcShare reader if one is set; otherwise the intent data,
        // or failing that the NFC URI, is parsed by inviteCode, and a null result leaves
        // inviteLinks unchanged.
        if (fromNfc != null && read != null) read(fromNfc.toString())
        else inviteCode(fromIntent ?: fromNfc)?.let { Friends.inviteLinks.value = it }
        // Room codes are six letters or digits; anything else is ignored.
        intent?.getStringExtra("room")
            ?.takeIf { it.matches(Regex("^[A-Za-z0-9]{6}$")) }
            ?.let {
                // Posted as a pair of the room code and the roomFrom extra, which may be null; for
                // example "AB12cd" passes, while "AB12c" and "AB-12c" do not.
                Friends.roomLinks.value = it to intent.getStringExtra("roomFrom")
            }
        // Clear the link so it isn't handled again.
        intent?.apply {
            data = null
            removeExtra("room")
            removeExtra("roomFrom")
        }
    }

    // Hold the "ui" live reference while the activity is started.
    override fun onStart() { super.onStart(); Live.hold(this, "ui") }
    /**
     * Released before super.onStop, the reverse of the hold order in onStart.
     */
    override fun onStop() { Live.release("ui"); super.onStop() }
}
