/*
 * Launches MainActivity and prints its title, component, modules and views. Given -Dprops, it also
 * sets each key of that JSON file as a prop on a new map view, waits, prints the recorded events
 * and saves the view as target/screen.png.
 */
package com.garsanor.app

import android.graphics.*
import android.os.Looper
import com.facebook.react.ReactApplication
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the app; -Dprops=FILE also shows a map view with those props. */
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
    props.keys().forEach { host.setProp(view, it, props.get(it)) }
    // Waits for the avatar threads, then runs their posted redraws.
    Thread.sleep(1000)
    shadowOf(Looper.getMainLooper()).idle()
    println("Events: ${host.events}")
    // createBitmap throws for a zero width or height, so the view must already be laid out.
    val screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).apply { view.draw(Canvas(this)) }
    // PNG is lossless, so the quality of 0 is ignored.
    File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 0, it) }
  }
}
