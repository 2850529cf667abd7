// Stand-ins for React Native's view managers.
package com.facebook.react.uimanager

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

/**
 * Ignores reactApplicationContext; React Native's keeps it for module access.
 */
class ThemedReactContext(reactApplicationContext: ReactApplicationContext, base: Context) : ReactContext(base)

abstract class ViewManager<T : View> {
  abstract fun getName(): String

  abstract fun createViewInstance(reactContext: ThemedReactContext): T

  open fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? = null

  open fun onDropViewInstance(view: T) {}
}

abstract class SimpleViewManager<T : View> : ViewManager<T>()
