/*
 * Lists download states, each tied to a fixed integer from 0 to 5.
 */
package com.jalderix.nitro.nitroplayer

enum class DownloadState(val value: Int) {
  PENDING(0),
  DOWNLOADING(1),
  PAUSED(2),
  COMPLETED(3),
  FAILED(4),
  CANCELLED(5);

  companion object 
}
