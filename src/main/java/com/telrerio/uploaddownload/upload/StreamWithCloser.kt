/*
 * Pairs a stream with an optional extra cleanup action; closeAll runs both and swallows
 * exceptions, so a failing close never skips the other step.
 */
package com.telrerio.uploaddownload.upload

import java.io.InputStream

/**
 * 输入流包装类，包含额外的关闭操作
 */
internal data class StreamWithCloser(
    val stream: InputStream,
    val closeExtra: (() -> Unit)? = null,
    val needsSkip: Boolean
) {
    fun closeAll() {
        try {
            stream.close()
        } catch (e: Exception) { }
        try {
            closeExtra?.invoke()
        } catch (e: Exception) { }
    }
}
