/*
 * Chooses whether the library's items are shown as a grid or a list.
 */
package com.jalderix.nitro.nitroplayer.media

enum class LayoutType {
    GRID,
    LIST,
}
