/*
 * Writes debug logs only if the "NitroPlayer" tag is loggable at DEBUG, which is checked once when
 * the object loads.
 */
package com.jalderix.nitro.nitroplayer.core

import android.util.Log

import kotlin.jvm.functions.Function0 as Action

object NitroPlayerLogger {

	private val isEnabled = Log.isLoggable("NitroPlayer", Log.DEBUG)

	fun isEnabled(): Boolean = isEnabled

	fun log(tag: String = "NitroPlayer", message: String) {
		if (isEnabled) Log.d(tag, message)
	}

	fun log(tag: String = "NitroPlayer", message: Action<String>) {
		// The message lambda runs only when logging is on. The check uses "NitroPlayer" even when
		// another tag is passed.
		if (isEnabled()) Log.d(tag, message.invoke())
	}

}
