/*
 * Selects the downloader a task uses, defaulting to OKHTTP.
 */
package com.telrerio.uploaddownload.download

/**
 * 下载引擎枚举，控制任务使用 OkHttp 还是系统 DownloadManager。
 */
enum class DownloadEngine {
    /** 默认使用自有下载器 */
    OKHTTP,

    /** 使用系统 DownloadManager */
    SYSTEM_DOWNLOAD;

    /**
     * Case-insensitive: "System" or "system_download" give SYSTEM_DOWNLOAD; null or any other text
     * gives OKHTTP.
     */
    companion object {
        /**
         * 根据字符串解析下载引擎，未知值降级为 OKHTTP。
         */
        fun fromString(value: String?): DownloadEngine = when (value?.lowercase()) {
            "system", DownloadEngine.SYSTEM_DOWNLOAD.name.lowercase() -> SYSTEM_DOWNLOAD
            else -> OKHTTP
        }
    }
}
