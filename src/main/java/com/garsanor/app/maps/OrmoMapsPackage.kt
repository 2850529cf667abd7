/*
 * Gives React Native the app's one native module and one view manager, both built from the same
 * application context when the host starts.
 */
package com.garsanor.app.maps

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

/** The app's own native module and view manager. */
class OrmoMapsPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext) = listOf(OrmoNativeToolsModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext) = listOf(OrmoAndroidMapViewManager())
}
