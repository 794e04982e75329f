// Stand-in for React Native's ReactModuleInfo and ReactModuleInfoProvider (react-android is not served here).
package com.facebook.react.module.model

class ReactModuleInfo(val name: String, val className: String)

fun interface ReactModuleInfoProvider {
  fun getReactModuleInfos(): Map<String, ReactModuleInfo>
}
