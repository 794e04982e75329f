// Stand-in for the Nitro modules core runtime's Promise: a value that a hybrid object's method resolves or
// rejects once, from a coroutine or a thread; JS (here the example host) listens for the outcome.
package com.jalderix.nitro.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class Promise<T> {
  private var settled = false
  private var result: Any? = null
  private var error: Throwable? = null
  private val onResolved = mutableListOf<(T) -> Unit>()
  private val onRejected = mutableListOf<(Throwable) -> Unit>()

  fun resolve(value: T) {
    val listeners = synchronized(this) {
      if (settled) return
      settled = true
      result = value
      onResolved.toList()
    }
    listeners.forEach { it(value) }
  }

  fun reject(error: Throwable) {
    val listeners = synchronized(this) {
      if (settled) return
      settled = true
      this.error = error
      onRejected.toList()
    }
    listeners.forEach { it(error) }
  }

  @Suppress("UNCHECKED_CAST")
  fun addOnResolvedListener(listener: (T) -> Unit) {
    val now = synchronized(this) {
      if (!settled) onResolved += listener
      settled && error == null
    }
    if (now) listener(result as T)
  }

  fun addOnRejectedListener(listener: (Throwable) -> Unit) {
    val failed = synchronized(this) {
      if (!settled) onRejected += listener
      error
    }
    if (failed != null) listener(failed)
  }

  companion object {
    private val defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Runs [block] in a coroutine and settles the promise with its outcome. */
    fun <T> async(scope: CoroutineScope = defaultScope, block: suspend () -> T): Promise<T> {
      val promise = Promise<T>()
      scope.launch {
        try {
          promise.resolve(block())
        } catch (e: Throwable) {
          promise.reject(e)
        }
      }
      return promise
    }

    /** Runs [block] on a thread of its own and settles the promise with its outcome. */
    fun <T> parallel(block: () -> T): Promise<T> {
      val promise = Promise<T>()
      Thread {
        try {
          promise.resolve(block())
        } catch (e: Throwable) {
          promise.reject(e)
        }
      }.start()
      return promise
    }

    fun <T> resolved(value: T): Promise<T> = Promise<T>().apply { resolve(value) }

    fun <T> rejected(error: Throwable): Promise<T> = Promise<T>().apply { reject(error) }
  }
}
