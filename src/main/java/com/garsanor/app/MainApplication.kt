/*
 * Sets up the app process for React Native with Expo. It builds the React host on first use from
 * the autolinked packages plus the maps package, sets the release level, loads React Native, and
 * forwards create and configuration-change events to Expo's lifecycle dispatcher.
 */
package com.garsanor.app

import android.app.Application
import android.content.res.Configuration
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.garsanor.app.maps.OrmoMapsPackage
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ExpoReactHostFactory

class MainApplication : Application(), ReactApplication {

  /**
   * Built once, on first read. The list from PackageList is extended in place, so OrmoMapsPackage
   * comes after every autolinked package.
   */
  override val reactHost: ReactHost by lazy {
    val packages = PackageList(this).packages.also {
      it.add(OrmoMapsPackage())
    }
    ExpoReactHostFactory.getDefaultReactHost(
      context = applicationContext,
      packageList = packages
    )
  }

  override fun onCreate() {
    super.onCreate()
    DefaultNewArchitectureEntryPoint.releaseLevel = try {
      // "stable" uppercases to "STABLE", which valueOf maps to ReleaseLevel.STABLE; a name with no
      // matching constant throws IllegalArgumentException and also falls back to STABLE.
      ReleaseLevel.valueOf("stable".uppercase())
    } catch (e: IllegalArgumentException) {
      ReleaseLevel.STABLE
    }
    loadReactNative(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }
}
