/*
 * Forwards each native event name and Bundle to the module's sendEvent, converting the Bundle to a
 * map first.
 */
package com.telrerio.uploaddownload

import android.os.Bundle

/** Bridges native events into Expo's sendEvent. */
internal class EventForwarder(
    private val module: CTUploadDownloadModule
) : Function2<String, Bundle, Unit> {

    override fun invoke(eventName: String, data: Bundle) {
        module.sendEvent(eventName, with(module) { data.toMap() })
    }
}
