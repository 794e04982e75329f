package unnamed

import expo.modules.kotlin.exception.CodedException

/** Thrown by CtFullscreen's functions when no activity is in front. */
class NoActivityException : CodedException("ERR_NO_ACTIVITY", "No activity is available to change the window of")
