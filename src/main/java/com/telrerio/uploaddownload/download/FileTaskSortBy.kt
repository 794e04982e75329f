package com.telrerio.uploaddownload.download

/**
 * 排序字段枚举
 */
enum class FileTaskSortBy {
    /** 按状态优先级 */
    STATUS_PRIORITY,
    /** 按文件路径 */
    FILE_PATH,
    /** 按更新时间 */
    UPDATED_AT;
    
    companion object {
        /**
         * 从字符串解析排序字段
         * @param value 字符串值
         * @return 对应的枚举值，默认为 STATUS_PRIORITY
         */
        fun fromString(value: String?): FileTaskSortBy {
            // Case-insensitive, so "FILE_PATH" matches too; null, empty or unknown strings fall
            // back to STATUS_PRIORITY instead of throwing.
            return when (value?.lowercase()) {
                "file_path" -> FILE_PATH
                "updated_at" -> UPDATED_AT
                else -> STATUS_PRIORITY
            }
        }
    }
}
