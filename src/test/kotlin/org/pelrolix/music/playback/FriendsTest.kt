/*
 * Tests the friend and link features. MainActivity must turn view links, NFC tags and room extras
 * into Friends state. The push service must post a notification only while the ui hold is
 * released. The card emulation service must serve the invite link, and a Live social event must
 * update Friends. Live.hold and Live.release bracket the parts that need live events, and each
 * test clears the shared state it set.
 */
package org.pelrolix.music.playback

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.pelrolix.music.MainActivity
import org.pelrolix.music.StandIn
import org.pelrolix.music.data.Repo
import org.pelrolix.music.settle
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StandIn.base }
        const val LINK = "https://api.together.example/invite/"
    }

    @Test fun mainActivityPublishesInviteNfcAndRoomLinksAndClearsThem() {
        Repo.prefs.update { it.copy(onboarded = false) }
        Repo.cloud.token = null
        // create alone delivers the view intent: the code after the link prefix is published, and
        // the intent data is cleared afterwards.
        val c = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "AB12CD"))).create()
        assertEquals("AB12CD", Friends.inviteLinks.value)
        assertNull(c.get().intent.data)

        val tag = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createUri(LINK + "NF12CD"))))
        c.newIntent(tag)
        assertEquals("NF12CD", Friends.inviteLinks.value)
        // While NfcShare.onRead is set, the same tag hands the full link to that callback. It is
        // unset again so that later intents take the normal path.
        var read: String? = null
        NfcShare.onRead = { read = it }
        c.newIntent(tag)
        NfcShare.onRead = null
        assertEquals(LINK + "NF12CD", read)

        // A room code with a character other than letters and digits leaves roomLinks null. A
        // well-formed code is published with the sender's name, and its extra is removed from the
        // intent.
        c.newIntent(Intent().putExtra("room", "BAD!12").putExtra("roomFrom", "Ann"))
        assertNull(Friends.roomLinks.value)
        c.newIntent(Intent().putExtra("room", "QW12ER").putExtra("roomFrom", "Ann"))
        assertEquals("QW12ER" to "Ann", Friends.roomLinks.value)
        assertNull(c.get().intent.getStringExtra("room"))
        Friends.roomLinks.value = null

        // Signed out, the shown app holds the invite until the sign-in.
        c.start().resume().visible()
        settle()
        assertEquals("NF12CD", Friends.pendingInvite)
        c.pause().stop().destroy()
        Friends.pendingInvite = null
    }

    @Test fun aPushPostsANotificationOnlyWhileTheUiIsHidden() {
        FirebaseApp.getInstance() // started by the app, for NyaoPush.register
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val service = Robolectric.setupService(NyaoPushService::class.java)
        fun push() = service.onMessageReceived(RemoteMessage.Builder("x@fcm").addData("kind", "request").addData("from", "Ann").build())
        // Counts are taken relative to before, because the shadow manager may already hold
        // notifications from earlier tests. The second push, made under the ui hold, must add
        // none.
        Live.release("ui")
        val before = nm.allNotifications.size
        push()
        assertEquals(before + 1, nm.allNotifications.size)
        assertEquals("Заявка в друзья", shadowOf(nm.allNotifications.last()).contentTitle)
        Live.hold(app, "ui")
        push()
        Live.release("ui")
        assertEquals(before + 1, nm.allNotifications.size)
    }

    @Test fun theCardEmulationServiceAnswersSelectAndReadWithTheInviteLink() {
        val link = LINK + "HC12CD"
        NfcShare.start(Robolectric.buildActivity(Activity::class.java).setup().get(), link)
        val s = Robolectric.setupService(NfcInviteService::class.java)
        fun apdu(vararg b: Int) = s.processCommandApdu(ByteArray(b.size) { b[it].toByte() }, null)
        val ok = byteArrayOf(0x90.toByte(), 0)
        assertArrayEquals(ok, apdu(0x00, 0xA4, 0x04, 0x00, 0x07, 0xD2, 0x76, 0x00, 0x00, 0x85, 0x01, 0x01, 0x00))
        assertArrayEquals(ok, apdu(0x00, 0xA4, 0x00, 0x0C, 0x02, 0xE1, 0x04))
        // The first two answer bytes form a big-endian length, so 0x00 and 0x2A give 42. Masking
        // with 0xFF keeps a negative byte from sign-extending.
        val len = apdu(0x00, 0xB0, 0x00, 0x00, 0x02).let { (it[0].toInt() and 0xFF shl 8) or (it[1].toInt() and 0xFF) }
        // The answer must be len message bytes followed by the ok status, and those bytes must
        // parse as an NdefMessage whose first record is the link.
        val msg = apdu(0x00, 0xB0, 0x00, 0x02, len)
        assertArrayEquals(ok, msg.copyOfRange(len, len + 2))
        assertEquals(Uri.parse(link), NdefMessage(msg.copyOf(len)).records[0].toUri())
        NfcShare.stop()
        // After NfcShare.stop, the same command gets a different two-byte status.
        assertArrayEquals(byteArrayOf(0x6A, 0x82.toByte()), apdu(0x00, 0xA4, 0x00, 0x0C, 0x02, 0xE1, 0x04))
    }

    @Test fun aSocialEventFromLiveAddsAFriendRequestAndABanner() {
        val me = "Me ${System.nanoTime()}"
        Repo.cloud.token = cloudDevice(me, "fr-me").token
        val annName = "Ann ${System.nanoTime()}"
        val ann = cloudDevice(annName, "fr-ann")
        Live.hold(app, "test")
        try {
            // The second device finds this user by name and sends a request. The resulting event
            // must reach Live and show up as a banner and as an entry in Friends.requests.
            runBlocking { Repo.cloud.me(); ann.requestFriend(id = ann.searchUsers(me).single().user.id) }
            until("banner") { Friends.banner.value?.kind == "request" }
            until("request") { Friends.requests.value.any { it.name == annName } }
        } finally { Live.release("test"); Repo.cloud.token = null }
    }
}
