// Stand-in for React Native's ReactProp annotation.
package com.facebook.react.uimanager.annotations

annotation class ReactProp(val name: String, val defaultBoolean: Boolean = false)
