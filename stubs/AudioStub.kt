package org.pelrolix.music.stubs

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/**
 * Stands in for the music services' audio streams (prefix /audio): `GET /audio/<source>/<srcId>`
 * gives, for a track the catalogue has on that source, a 2-second WAV tone (8 kHz, 16-bit mono)
 * whose pitch comes from the track's id; a `Range: bytes=a-b` request gets 206 and that part.
 */
object AudioStub : Stub() {
    private const val RATE = 8000

    /** The tone for [key]: 220–680 Hz, with a short fade at both ends. */
    private fun wav(key: String): ByteArray {
        val hz = 220 + Math.floorMod(key.hashCode(), 24) * 20
        val n = RATE * 2
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2)
        for (i in 0 until n) {
            val fade = minOf(1.0, i / 400.0, (n - i) / 400.0)
            b.putShort((sin(2 * PI * hz * i / RATE) * 12000 * fade).toInt().toShort())
        }
        return b.array()
    }

    override fun handle(c: Call): Reply {
        val parts = c.path.trim('/').split('/')
        if (c.method != "GET" || parts.size != 2 || Catalog.song(parts[0], parts[1]) == null) return notFound(c)
        val all = wav(c.path)
        c.ex.responseHeaders.set("Accept-Ranges", "bytes")
        val m = Regex("""bytes=(\d+)-(\d*)""").find(c.header("Range").orEmpty()) ?: return Reply(200, all, "audio/wav")
        val from = m.groupValues[1].toInt()
        if (from >= all.size) {
            c.ex.responseHeaders.set("Content-Range", "bytes */${all.size}")
            return text(416, "")
        }
        val to = (m.groupValues[2].toIntOrNull() ?: (all.size - 1)).coerceAtMost(all.size - 1)
        c.ex.responseHeaders.set("Content-Range", "bytes $from-$to/${all.size}")
        return Reply(206, all.copyOfRange(from, to + 1), "audio/wav")
    }
}
