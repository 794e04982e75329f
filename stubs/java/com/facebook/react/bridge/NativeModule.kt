// Stand-in for React Native's NativeModule interface (react-android is not served here).
package com.facebook.react.bridge

interface NativeModule {
  fun getName(): String
}
