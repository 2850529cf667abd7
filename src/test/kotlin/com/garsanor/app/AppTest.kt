package com.garsanor.app

import android.app.Fragment
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.*
import android.os.*
import android.provider.CalendarContract.*
import com.facebook.react.*
import com.facebook.react.bridge.*
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.*
import com.garsanor.app.maps.*
import expo.modules.*
import expo.modules.splashscreen.SplashScreenManager
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host get() = (app as ReactApplication).reactHost
  private val launch get() = Robolectric.buildActivity(MainActivity::class.java)

  @Test
  fun appStartLoadsReactNativeThenExpo() {
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertTrue(ReactNativeApplicationEntryPoint.loaded)
    assertSame(app, ApplicationLifecycleDispatcher.application)
  }

  @Test
  fun configurationChangeReachesExpo() {
    app.onConfigurationChanged(app.resources.configuration)
    assertSame(app.resources.configuration, ApplicationLifecycleDispatcher.configuration)
  }

  @Test
  fun launchStartsMainWithTheMapsPackageAndNoSavedState() {
    val first = launch.setup()
    first.get().fragmentManager.beginTransaction().add(Fragment(), "saved").commitNow()
    val activity = launch.setup(Bundle().also { first.saveInstanceState(it) }).get()
    assertNull(activity.fragmentManager.findFragmentByTag("saved"))
    assertSame(activity, SplashScreenManager.activity)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertTrue((wrapper.delegate as DefaultReactActivityDelegate).fabricEnabled)
    assertEquals("main", host.mainComponentName)
    assertEquals(setOf("OrmoNativeTools"), host.nativeModules.keys)
    assertEquals(setOf("OrmoAndroidMapView"), host.viewManagers.keys)
  }

  @Test
  fun backFinishesAtSdk35AndOnlyMovesTheTaskAtSdk30() {
    val activity = launch.setup().get()
    activity.onBackPressed()
    assertTrue(activity.isFinishing)
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    val old = launch.setup().get()
    old.onBackPressed()
    assertFalse(old.isFinishing)
  }

  @Test
  fun addCalendarEventOpensTheInsertScreen() {
    launch.setup()
    assertEquals("opened", host.call("OrmoNativeTools", "addCalendarEvent", "Walk", "Park", 1e3, 5e3, true).value)
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_INSERT, intent.action)
    val keys = listOf(Events.TITLE, Events.DESCRIPTION, EXTRA_EVENT_BEGIN_TIME, EXTRA_EVENT_END_TIME, Events.ALL_DAY)
    assertEquals(listOf("Walk", "Park", 1000L, 5000L, true), keys.map { intent.extras!!.get(it) })
  }

  @Test
  fun addCalendarEventRejectsWhenNoCalendarOrStartFails() {
    launch.setup()
    shadowOf(app).checkActivities(true)
    assertEquals("CALENDAR_NOT_FOUND", host.call("OrmoNativeTools", "addCalendarEvent", "a", "b", 0.0, 0.0, false).code)
    val failing = object : ContextWrapper(app) {
      override fun startActivity(intent: Intent) = throw SecurityException()
    }
    val promise = Promise()
    OrmoNativeToolsModule(ReactApplicationContext(failing)).addCalendarEvent("a", "b", 0.0, 0.0, false, promise)
    assertEquals("CALENDAR_SAVE_FAILED", promise.code)
  }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrmoAndroidMapViewTest {
  private val host = (Robolectric.setupActivity(MainActivity::class.java).application as ReactApplication).reactHost
  private val view = host.createView("OrmoAndroidMapView")

  private fun set(vararg props: Pair<String, Any?>) = props.forEach { host.setProp(view, it.first, it.second) }

  private fun events(name: String) = host.events.filter { it.first == name }.map { it.second }

  private fun colours(): Set<Int> {
    shadowOf(Looper.getMainLooper()).idle()
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return IntArray(view.width * view.height).also { bitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }.toSet()
  }

  @Test
  fun drawsTwoRoutesWithMarkersAndProvider() {
    val avatar = File.createTempFile("avatar", ".png")
    avatar.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    set(
      "routeJSON" to """[{"latitude": 0, "longitude": 0}, {"latitude": 1, "longitude": 1}]""", "routeColor" to "#00FF00",
      "markerAvatarURL" to avatar.toURI().toString(), "secondaryRouteJSON" to """[{"latitude": 1, "longitude": 0}]""",
      "secondaryRouteColor" to "#0000FF", "secondaryMarkerInitial" to "B", "provider" to "OpenStreetMap",
    )
    var seen = colours()
    for (i in 0 until 100) if (Color.RED !in seen) seen = colours().also { Thread.sleep(20) }
    assertTrue(seen.containsAll(listOf(Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.DKGRAY)))
    assertEquals(1, events("onMapReady").size)
  }

  @Test
  fun badRouteAndColourSendErrors() {
    set("routeJSON" to "not json", "secondaryRouteColor" to "nocolour")
    assertEquals(2, events("onMapError").count { it!!["message"] != null })
  }

  @Test
  fun droppingTheViewStopsItsLoadsAndEvents() {
    ServerSocket(0).use { server ->
      server.soTimeout = 5000
      set("markerAvatarURL" to "http://localhost:${server.localPort}/a.png")
      server.accept().use {
        it.soTimeout = 5000
        val request = it.getInputStream().bufferedReader().apply { readLine() }
        host.dropView(view)
        request.readText()
      }
    }
    (view as OrmoAndroidMapView).setRouteJSON("not json")
    assertTrue(events("onMapError").isEmpty())
  }
}
