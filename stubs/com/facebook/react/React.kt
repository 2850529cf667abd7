// Stand-ins for React Native's host runtime. ReactHost does what JavaScript does through the
// bridge: calls native methods, creates views, sets their props and keeps the events they send.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter

interface ReactApplication {
  val reactHost: ReactHost
}

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>>
}

/** The autolinked packages: this project autolinks none. */
class PackageList(application: Application) {
  val packages = ArrayList<ReactPackage>()
}

object ReactNativeApplicationEntryPoint {
  var loaded = false

  @JvmStatic
  fun loadReactNative(context: Context) {
    loaded = true
  }
}

open class ReactActivityDelegate(val activity: ReactActivity, val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    val host = (activity.application as ReactApplication).reactHost
    host.start(activity, mainComponentName)
    activity.setContentView(host.rootView)
  }
}

class ReactHost(context: Context, private val packages: List<ReactPackage>) : RCTEventEmitter {
  private val reactContext = ReactApplicationContext(context).also { it.host = this }
  private val managers = HashMap<Int, ViewManager<View>>()
  val nativeModules = LinkedHashMap<String, NativeModule>()
  val viewManagers = LinkedHashMap<String, ViewManager<*>>()
  val events = ArrayList<Pair<String, WritableMap?>>()
  var mainComponentName: String? = null
  lateinit var rootView: FrameLayout

  /** Creates each package's modules and view managers once, keyed by name. */
  fun start(activity: Activity, componentName: String?) {
    check(ReactNativeApplicationEntryPoint.loaded) { "React Native is not loaded" }
    if (mainComponentName == null) for (p in packages) {
      p.createNativeModules(reactContext).associateByTo(nativeModules) { it.getName() }
      p.createViewManagers(reactContext).associateByTo(viewManagers) { it.getName() }
    }
    mainComponentName = componentName
    rootView = FrameLayout(activity)
  }

  fun call(module: String, method: String, vararg args: Any?): Promise {
    val target = nativeModules.getValue(module)
    return Promise().also { promise ->
      target.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }
        .invoke(target, *args, promise)
    }
  }

  /** Creates a view through the manager named [name] and mounts it in the root view. */
  @Suppress("UNCHECKED_CAST")
  fun createView(name: String): View {
    val manager = viewManagers.getValue(name) as ViewManager<View>
    val view = manager.createView(ThemedReactContext(reactContext, rootView.context))
    view.id = View.generateViewId()
    managers[view.id] = manager
    rootView.addView(view)
    return view
  }

  /** A removed string prop is null, a removed boolean prop its defaultBoolean. */
  fun setProp(view: View, name: String, value: Any?) {
    val manager = managers.getValue(view.id)
    val method = manager.javaClass.methods.single { it.getAnnotation(ReactProp::class.java)?.name == name }
    val default = method.getAnnotation(ReactProp::class.java).defaultBoolean
    method.invoke(manager, view, value ?: default.takeIf { method.parameterTypes[1] == Boolean::class.java })
  }

  fun dropView(view: View) {
    rootView.removeView(view)
    managers.remove(view.id)!!.onDropViewInstance(view)
  }

  override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
    val type = managers.getValue(targetTag).getExportedCustomDirectEventTypeConstants()!![eventName]
    events += (type as Map<*, *>)["registrationName"] as String to event
  }
}
