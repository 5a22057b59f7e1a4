package org.pelrolix.music.playback

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.cardemulation.HostApduService
import android.os.Bundle

/**
 * NFC Forum Type 4 Tag (AID D2760000850101): файл CC и файл NDEF с одной
 * URI-записью — ссылкой [NfcShare.link].
 */
class NfcInviteService : HostApduService() {
    private var file = NONE

    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray {
        val link = NfcShare.link ?: return NOT_FOUND
        if (apdu.size < 4) return WRONG_LENGTH
        val p1 = apdu[2].toInt() and 0xFF
        return when (apdu[1].toInt() and 0xFF) {
            0xA4 -> { // SELECT
                val lc = if (apdu.size > 4) apdu[4].toInt() and 0xFF else 0
                val data = apdu.copyOfRange(minOf(5, apdu.size), minOf(5 + lc, apdu.size))
                file = when {
                    p1 == 0x04 && data.contentEquals(AID) -> APP
                    p1 == 0x00 && data.contentEquals(CC_ID) -> CC
                    p1 == 0x00 && data.contentEquals(NDEF_ID) -> NDEF
                    else -> return NOT_FOUND
                }
                OK
            }
            0xB0 -> { // READ BINARY
                val bytes = when (file) {
                    CC -> CC_FILE
                    NDEF -> ndefFile(link)
                    else -> return NOT_FOUND
                }
                val offset = (p1 shl 8) or (apdu[3].toInt() and 0xFF)
                if (offset > bytes.size) return WRONG_OFFSET
                val le = if (apdu.size > 4) (apdu[4].toInt() and 0xFF).takeIf { it != 0 } ?: 256 else 256
                val out = bytes.copyOfRange(offset, minOf(bytes.size, offset + le))
                out + OK
            }
            else -> UNKNOWN_INS
        }
    }

    override fun onDeactivated(reason: Int) {
        file = NONE
    }

    private companion object {
        const val NONE = 0
        const val APP = 1
        const val CC = 2
        const val NDEF = 3
        val OK = byteArrayOf(0x90.toByte(), 0x00)
        val NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        val WRONG_LENGTH = byteArrayOf(0x67, 0x00)
        val WRONG_OFFSET = byteArrayOf(0x6B, 0x00)
        val UNKNOWN_INS = byteArrayOf(0x6D, 0x00)
        val AID = bytes(0xD2, 0x76, 0x00, 0x00, 0x85, 0x01, 0x01)
        val CC_ID = bytes(0xE1, 0x03)
        val NDEF_ID = bytes(0xE1, 0x04)
        const val MAX_NDEF = 0x0400

        // Capability Container: mapping 2.0, MLe 0x00FF, MLc 0x00FF, NDEF file E104 (read-only).
        val CC_FILE = bytes(
            0x00, 0x0F, 0x20, 0x00, 0xFF, 0x00, 0xFF,
            0x04, 0x06, 0xE1, 0x04, MAX_NDEF shr 8, MAX_NDEF and 0xFF, 0x00, 0xFF,
        )

        fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

        /** NLEN (2 байта) + сообщение NDEF с URI-записью. */
        fun ndefFile(link: String): ByteArray {
            val msg = NdefMessage(NdefRecord.createUri(link)).toByteArray()
            return bytes(msg.size shr 8, msg.size and 0xFF) + msg
        }
    }
}
