package com.telrerio.uploaddownload

/** Log levels of the module's log event; a lower priority is more severe. */
enum class CTLogLevel(val priority: Int) {
    ERROR(0),
    WARN(1),
    INFO(2),
    DEBUG(3);

    companion object {
        fun from(value: String): CTLogLevel? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
