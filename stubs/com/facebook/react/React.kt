// Stand-ins for React Native's host runtime; ReactHost also does what JavaScript does.
package com.facebook.react

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.*
import com.facebook.react.uimanager.*
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter

interface ReactApplication { val reactHost: ReactHost }

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>

  fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>>
}

/** The autolinked packages: this project autolinks none. */
class PackageList(application: Application) { val packages = ArrayList<ReactPackage>() }

object ReactNativeApplicationEntryPoint {
  var loaded = false

  /**
   * Only sets a flag; React Native's loads its native libraries.
   */
  fun loadReactNative(context: Context) { loaded = true }
}

open class ReactActivityDelegate(val activity: ReactActivity, val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) = (activity.application as ReactApplication).reactHost.start(activity, mainComponentName)
}

class ReactHost(context: Context, private val packages: List<ReactPackage>) : RCTEventEmitter {
  private val reactContext = ReactApplicationContext(context)
  val nativeModules = HashMap<String, NativeModule>()
  val viewManagers = HashMap<String, ViewManager<View>>()
  val events = ArrayList<Pair<String, WritableMap?>>()
  var mainComponentName: String? = null
  lateinit var rootView: FrameLayout

  fun start(activity: Activity, componentName: String?) {
    check(ReactNativeApplicationEntryPoint.loaded)
    if (mainComponentName == null) for (p in packages) {
      p.createNativeModules(reactContext).associateByTo(nativeModules) { it.getName() }
      (p.createViewManagers(reactContext) as List<ViewManager<View>>).associateByTo(viewManagers) { it.getName() }
    }
    mainComponentName = componentName
    rootView = FrameLayout(activity)
    activity.setContentView(rootView)
  }

  fun call(module: String, method: String, vararg args: Any?) = Promise().also { promise ->
    val target = nativeModules.getValue(module)
    target.javaClass.methods.single { it.name == method && it.isAnnotationPresent(ReactMethod::class.java) }.invoke(target, *args, promise)
  }

  fun createView(name: String): View {
    val manager = viewManagers.getValue(name)
    return manager.createViewInstance(ThemedReactContext(reactContext, rootView.context)).also {
      it.id = View.generateViewId()
      it.tag = manager
      rootView.addView(it)
    }
  }

  fun setProp(view: View, name: String, value: Any?) {
    val method = view.tag.javaClass.methods.single { it.getAnnotation(ReactProp::class.java)?.name == name }
    val default = method.getAnnotation(ReactProp::class.java).defaultBoolean.takeIf { method.parameterTypes[1] == Boolean::class.java }
    method.invoke(view.tag, view, value ?: default)
  }

  fun dropView(view: View) {
    rootView.removeView(view)
    (view.tag as ViewManager<View>).onDropViewInstance(view)
  }

  override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
    // Records the event under its registration name instead of sending it to JavaScript; the view
    // must still be inside the root view.
    val type = (rootView.findViewById<View>(targetTag)!!.tag as ViewManager<*>).getExportedCustomDirectEventTypeConstants()!![eventName]
    events += (type as Map<*, *>)["registrationName"] as String to event
  }
}
