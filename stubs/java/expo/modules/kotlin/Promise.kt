// Stand-in for Expo modules core's Promise (expo-modules-core is not served here): what a module function
// settles once, with a value or with an error code and message.
package expo.modules.kotlin

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String?, cause: Throwable?)
}
