// Stand-in for Expo modules core's Enumerable: an enum passed to and from JS by its `value` (or its name).
package expo.modules.kotlin.types

interface Enumerable
