package com.telrerio.uploaddownload.upload

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Controls global upload concurrency using a dynamically-sized token pool.
 */
internal object UploadLimiter {
    private val resizeLock = Mutex()
    /**
     * Unlimited capacity, so returning or adding tokens never suspends; queued tokens equal free
     * upload slots. A token taken by a receive that was canceled before it resumed is put back,
     * or the slot would be lost for good.
     */
    private val tokens: Channel<Unit> = Channel(Channel.UNLIMITED, onUndeliveredElement = { putBack() })

    private fun putBack() {
        tokens.trySend(Unit)
    }
    private var maxConcurrency: Int = 1

    init {
        // Pre-fill channel with single token
        tokens.trySend(Unit)
    }

    /**
     * Acquires a permit, executes the block, and releases it.
     */
    suspend fun <T> withUploadSlot(block: suspend () -> T): T {
        tokens.receive()
        try {
            return block()
        } finally {
            // Also runs on exception or cancellation, so a failed upload never keeps its slot.
            tokens.send(Unit)
        }
    }

    /**
     * Dynamically resizes pool.
     */
    suspend fun setGlobalConcurrency(newMax: Int) {
        require(newMax >= 1) { "maxConcurrency must be at least 1" }
        resizeLock.withLock {
            val current = maxConcurrency
            if (newMax == current) return

            val diff = newMax - current
            maxConcurrency = newMax

            if (diff > 0) {
                repeat(diff) {
                    tokens.send(Unit)
                }
            } else {
                // To drain the pool, wait for in-flight uploads to release slots
                var taken = 0
                try {
                    repeat(-diff) {
                        // Holds resizeLock until running uploads free enough tokens; shrinking 4 to 2
                        // removes two.
                        tokens.receive()
                        taken++
                    }
                } finally {
                    maxConcurrency = current - taken
                }
            }
        }
    }

    fun getGlobalConcurrency(): Int = maxConcurrency
}
