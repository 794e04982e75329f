package com.telrerio.uploaddownload.download

/**
 * 下载模块统一常量配置，便于集中管理与调优。
 */
object DownloadConstants {
    /** 每批遍历、状态恢复的任务数上限 */
    const val BATCH_SIZE: Int = 100

    /** 针对批量节点遍历的延迟（毫秒） */
    const val BATCH_PROCESSING_DELAY_MS: Long = 100L

    /** 调度器轮询活动任务的间隔（毫秒） */
    const val SCHEDULER_POLL_INTERVAL_MS: Long = 500L

    /** 系统下载进度轮询间隔（毫秒） */
    const val DOWNLOAD_PROGRESS_POLL_INTERVAL_MS: Long = 500L

    /** 每个任务最多保留的速度历史样本数 */
    const val SPEED_HISTORY_SIZE: Int = 10

    /** 活动下载任务上限，用于限制调度范围 */
    const val MAX_ACTIVE_TASKS: Int = 500

    /** 进度更新节流时间窗口（毫秒） */
    const val PROGRESS_THROTTLE_MS: Long = 500L

    /** 默认的任务最大重试次数 */
    const val DEFAULT_MAX_RETRIES: Int = 3

    /** 默认重试基础延迟（毫秒） */
    const val DEFAULT_RETRY_DELAY_MS: Long = 1_000L
}
