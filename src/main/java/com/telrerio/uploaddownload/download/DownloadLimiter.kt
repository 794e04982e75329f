/*
 * Caps concurrent downloads process-wide with a channel holding one Unit token per free slot.
 * withDownloadSlot takes a token around each block; setGlobalConcurrency adds or withdraws tokens
 * under a mutex.
 */
package com.telrerio.uploaddownload.download

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 单例并发控制器，动态调整下载并发槽位并在执行任务时申请令牌。
 */
object DownloadLimiter {
    // 机制：
    //   1. 全局单例 object，确保并发配额在所有下载任务之间共享。
    //   2. 使用 Channel 作为令牌桶，每个槽位对应一个 Unit；初始化时投放 maxConcurrency 个令牌。
    //   3. 下载任务执行前从 Channel 接收令牌，执行完成后在 finally 中归还，从而限制并发量。
    //   4. 需要调整并发数时加锁，通过向 Channel 追加/抽取令牌来调节，保证线程安全。

    private val tokens: Channel<Unit> = Channel(capacity = Channel.UNLIMITED)
    private val resizeLock = Mutex()

    private var maxConcurrency: Int = 1

    init {
        // 默认容量 1，尽量保证初始串行调度；随后可通过 setGlobalConcurrency 扩容
        tokens.trySend(Unit)
    }

    /**
     * 以全局配额运行指定下载逻辑。
     */
    suspend fun <T> withDownloadSlot(block: suspend () -> T): T {
        tokens.receive()
        try {
            return block()
        } finally {
            // Runs even when block throws, so failures don't leak a slot.
            tokens.send(Unit)
        }
    }

    /**
     * 动态调整下载并发上限，新增或回收令牌槽位。
     */
    suspend fun setGlobalConcurrency(newMax: Int) {
        require(newMax >= 1) { "maxConcurrency must be at least 1" }
        resizeLock.withLock {
            val current = maxConcurrency
            if (newMax == current) {
                return
            }
            val diff = newMax - current
            maxConcurrency = newMax

            // Example: raising 2 to 5 sends 3 tokens, immediately releasing up to three waiting
            // callers.
            if (diff > 0) {
                repeat(diff) { tokens.send(Unit) }
            } else if (diff < 0) {
                // Shrinking waits in receive until running downloads return tokens, holding the
                // lock meanwhile.
                var taken = 0
                try {
                    repeat(-diff) {
                        tokens.receive()
                        taken++
                    }
                } finally {
                    // If waiting is cancelled, the limit records only the tokens actually
                    // withdrawn, e.g. 5 to 2 with one taken leaves 4.
                    maxConcurrency = current - taken
                }
            }
        }
    }

    /**
     * 返回当前配置的下载并发上限。
     */
    fun getGlobalConcurrency(): Int = maxConcurrency
}
