/*
 * Holds four used-space sizes plus free space; used sizes 1, 2, 3 and 4 give a total of 10.
 */
package org.pelrolix.music.ui.screens

internal data class Usage(
    val audio: Long,
    val offline: Long,
    val covers: Long,
    val data: Long,
    val free: Long,
) {
    // 占用合计（不含剩余）
    val total get() = audio + offline + covers + data
}
