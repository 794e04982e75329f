// Stand-in for Expo modules core's CodedException: an error that reaches JS with its own code.
package expo.modules.kotlin.exception

open class CodedException(
  val code: String,
  message: String?,
  cause: Throwable? = null
) : Exception(message, cause)
