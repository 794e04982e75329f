/*
 * Sort options for upload file tasks, parsed from text.
 */
package com.telrerio.uploaddownload.upload

/** 上传文件任务排序方式 */
public enum class UploadFileTaskSortBy {
    /** 按状态优先级排序 */
    STATUS_PRIORITY,

    /** 按文件路径排序 */
    FILE_PATH,

    /** 按更新时间排序 */
    UPDATED_AT,

    ;

    companion object {
        /**
         * Matching ignores case, so "FILE_PATH" works; null or unknown text falls back to
         * STATUS_PRIORITY.
         */
        fun fromString(value: String?): UploadFileTaskSortBy =
            when (value?.lowercase()) {
                "file_path" -> FILE_PATH
                "updated_at" -> UPDATED_AT
                else -> STATUS_PRIORITY
            }
    }
}
