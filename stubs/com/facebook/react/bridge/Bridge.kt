// Stand-ins for React Native's bridge.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.ReactApplication

interface NativeModule { fun getName(): String }

annotation class ReactMethod

open class ReactContext(base: Context) : ContextWrapper(base) {
  /**
   * Returns the application's ReactHost itself, not a JavaScript module proxy as in React Native.
   */
  fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.cast((applicationContext as ReactApplication).reactHost)
}

class ReactApplicationContext(context: Context) : ReactContext(context)

abstract class ReactContextBaseJavaModule(val reactApplicationContext: ReactApplicationContext) : NativeModule

/** Keeps what it was resolved or rejected with. */
class Promise(var value: Any? = null, var code: String? = null) {
  fun resolve(value: Any?) { this.value = value }

  fun reject(code: String, message: String, throwable: Throwable) { this.code = code }
}

class WritableMap : HashMap<String, Any?>() {
  fun putString(key: String, value: String?) = put(key, value)
}

object Arguments {
  fun createMap() = WritableMap()
}
