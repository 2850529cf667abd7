package com.garsanor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.facebook.react.ReactApplication
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the app; with -Dprops=FILE it also mounts a map view and writes target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
  @Test
  fun launch() {
    val activity = Robolectric.setupActivity(MainActivity::class.java)
    val host = (activity.application as ReactApplication).reactHost
    println("${activity.title}: started ${host.mainComponentName}, modules ${host.nativeModules.keys}, views ${host.viewManagers.keys}")
    val props = JSONObject(File(System.getProperty("props") ?: return).readText())
    val view = host.createView("OrmoAndroidMapView")
    props.keys().forEach { host.setProp(view, it, props.opt(it).takeIf { it != JSONObject.NULL }) }
    repeat(20) {
      Thread.sleep(50)
      shadowOf(Looper.getMainLooper()).idle()
    }
    println("Events: ${host.events}")
    val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    activity.window.decorView.draw(Canvas(screen))
    File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }
}
