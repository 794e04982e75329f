// Stand-in for Expo modules core's Queues: where an async function runs.
package expo.modules.kotlin

enum class Queues {
  /** The main (UI) thread. */
  MAIN,
  /** The module's background queue, where async functions run unless told otherwise. */
  DEFAULT
}
