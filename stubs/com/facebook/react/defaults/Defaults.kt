// Stand-ins for React Native's new-architecture defaults.
package com.facebook.react.defaults

import com.facebook.react.*
import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
  var releaseLevel: ReleaseLevel? = null
  /**
   * Fixed at true; React Native's is set by load().
   */
  val fabricEnabled = true
}

open class DefaultReactActivityDelegate(activity: ReactActivity, mainComponentName: String, val fabricEnabled: Boolean) :
  ReactActivityDelegate(activity, mainComponentName)
