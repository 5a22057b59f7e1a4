package org.pelrolix.music.playback

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener

/**
 * Читает поток кусками по [chunk] байт (запросы с Range): некоторые сервисы
 * режут скорость длинных запросов. Для читателя это один непрерывный поток.
 */
@UnstableApi
class ChunkedDataSource(
    private val upstream: DataSource,
    private val chunk: Long = 1L shl 20,
) : DataSource {
    private lateinit var spec: DataSpec
    private var pos = 0L            // абсолютная позиция следующего байта
    private var end = UNSET         // конец запрошенного диапазона (исключая), если известен
    private var chunkLen = 0L       // сколько запрошено в текущем куске
    private var chunkRead = 0L

    override fun addTransferListener(transferListener: TransferListener) =
        upstream.addTransferListener(transferListener)

    override fun open(dataSpec: DataSpec): Long {
        spec = dataSpec
        pos = dataSpec.position
        end = if (dataSpec.length == C.LENGTH_UNSET.toLong()) UNSET else pos + dataSpec.length
        openChunk()
        if (end == UNSET) {
            // Total length from "Content-Range: bytes a-b/total"; unknown when the server doesn't say.
            upstream.responseHeaders.entries
                .firstOrNull { it.key.equals("Content-Range", true) }?.value?.firstOrNull()
                ?.substringAfterLast('/')?.toLongOrNull()?.let { end = it }
        }
        return if (end == UNSET) C.LENGTH_UNSET.toLong() else end - pos
    }

    private fun openChunk() {
        chunkLen = if (end == UNSET) chunk else minOf(chunk, end - pos)
        chunkRead = 0
        val got = upstream.open(spec.subrange(pos - spec.position, chunkLen))
        // A shorter answer than asked means this is the last piece.
        if (got != C.LENGTH_UNSET.toLong() && got < chunkLen) { chunkLen = got; end = pos + got }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (end != UNSET && pos >= end) return C.RESULT_END_OF_INPUT
        var n = upstream.read(buffer, offset, length)
        if (n == C.RESULT_END_OF_INPUT) {
            // The piece ended short of what was asked: the stream is over.
            if (chunkRead < chunkLen || (end != UNSET && pos >= end)) return C.RESULT_END_OF_INPUT
            upstream.close()
            openChunk()
            n = upstream.read(buffer, offset, length)
            if (n == C.RESULT_END_OF_INPUT) return n
        }
        pos += n
        chunkRead += n
        return n
    }

    override fun getUri(): Uri? = upstream.uri

    override fun getResponseHeaders(): Map<String, List<String>> = upstream.responseHeaders

    override fun close() = upstream.close()

    private companion object {
        const val UNSET = C.LENGTH_UNSET.toLong()
    }
}
