/*
 * Exposes the native map view to React under the name OrmoAndroidMapView. React creates one view
 * per mounted component and passes each prop through a setter that forwards the value straight to
 * the view. When the component is unmounted, the view is disposed. Route, colour and marker props
 * come in primary and secondary pairs, and two direct events are registered for the view to report
 * back.
 */
package com.garsanor.app.maps

import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = OrmoAndroidMapViewManager.REACT_CLASS)
class OrmoAndroidMapViewManager : SimpleViewManager<OrmoAndroidMapView>() {
  override fun getName() = REACT_CLASS

  override fun createViewInstance(reactContext: ThemedReactContext): OrmoAndroidMapView =
    OrmoAndroidMapView(reactContext)

  /**
   * Maps the native event names topMapReady and topMapError to the JS handler props onMapReady and
   * onMapError; an event sent under any other name has no handler here.
   */
  override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> =
    mutableMapOf(
      "topMapReady" to mapOf("registrationName" to "onMapReady"),
      "topMapError" to mapOf("registrationName" to "onMapError")
    )

  /**
   * Props arrive as nullable strings, and a null is passed on unchanged, so the view decides what
   * an unset value means.
   */
  @ReactProp(name = "provider")
  fun setProvider(view: OrmoAndroidMapView, value: String?) {
    view.setProvider(value)
  }

  @ReactProp(name = "routeJSON")
  fun setRouteJSON(view: OrmoAndroidMapView, value: String?) {
    view.setRouteJSON(value)
  }

  @ReactProp(name = "routeColor")
  fun setRouteColor(view: OrmoAndroidMapView, value: String?) {
    view.setRouteColor(value)
  }

  @ReactProp(name = "secondaryRouteJSON")
  fun setSecondaryRouteJSON(view: OrmoAndroidMapView, value: String?) {
    view.setSecondaryRouteJSON(value)
  }

  @ReactProp(name = "secondaryRouteColor")
  fun setSecondaryRouteColor(view: OrmoAndroidMapView, value: String?) {
    view.setSecondaryRouteColor(value)
  }

  @ReactProp(name = "markerAvatarURL")
  fun setMarkerAvatarURL(view: OrmoAndroidMapView, value: String?) {
    view.setMarkerAvatarURL(value)
  }

  @ReactProp(name = "markerInitial")
  fun setMarkerInitial(view: OrmoAndroidMapView, value: String?) {
    view.setMarkerInitial(value)
  }

  @ReactProp(name = "secondaryMarkerAvatarURL")
  fun setSecondaryMarkerAvatarURL(view: OrmoAndroidMapView, value: String?) {
    view.setSecondaryMarkerAvatarURL(value)
  }

  @ReactProp(name = "secondaryMarkerInitial")
  fun setSecondaryMarkerInitial(view: OrmoAndroidMapView, value: String?) {
    view.setSecondaryMarkerInitial(value)
  }

  @ReactProp(name = "isLive", defaultBoolean = false)
  fun setIsLive(view: OrmoAndroidMapView, value: Boolean) {
    // The prop is accepted but ignored on Android.
  }

  override fun onDropViewInstance(view: OrmoAndroidMapView) {
    view.dispose()
    super.onDropViewInstance(view)
  }

  companion object {
    const val REACT_CLASS = "OrmoAndroidMapView"
  }
}
