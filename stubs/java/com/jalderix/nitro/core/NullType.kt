// Stand-in for the Nitro modules core runtime's NullType: JS `null` as one case of a variant.
package com.jalderix.nitro.core

object NullType {
  override fun toString() = "null"
}
