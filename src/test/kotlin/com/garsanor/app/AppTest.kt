/*
 * Robolectric tests for app start, activity launch and back handling, the calendar module and the
 * map view. ReactHost calls module methods, sets view props and records events by registration
 * name, so the tests act as the JavaScript side.
 */
package com.garsanor.app

import android.app.Fragment
import android.content.*
import android.graphics.*
import android.os.*
import com.facebook.react.*
import com.facebook.react.bridge.*
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.*
import com.garsanor.app.maps.*
import expo.modules.*
import expo.modules.splashscreen.SplashScreenManager
import java.io.File
import java.net.ServerSocket
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host get() = (app as ReactApplication).reactHost
  /**
   * A new controller on each read, so every launch builds a fresh MainActivity.
   */
  private val launch get() = Robolectric.buildActivity(MainActivity::class.java)

  /**
   * Launching first gives ReactHost the root view that createView adds the map view to.
   */
  private val view by lazy { launch.setup().let { host.createView("OrmoAndroidMapView") } }

  private fun set(vararg props: Pair<String, String>) = props.forEach { host.setProp(view, it.first, it.second) }

  private fun events(name: String) = host.events.filter { it.first == name }

  @Test
  fun appStartAndConfigurationChangeReachExpo() {
    assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
    assertTrue(ReactNativeApplicationEntryPoint.loaded)
    assertSame(app, ApplicationLifecycleDispatcher.application)
    app.onConfigurationChanged(app.resources.configuration)
    assertSame(app.resources.configuration, ApplicationLifecycleDispatcher.configuration)
  }

  @Test
  fun launchStartsMainWithTheMapsPackageAndNoSavedState() {
    val first = launch.setup()
    first.get().fragmentManager.beginTransaction().add(Fragment(), "saved").commitNow()
    // Relaunches with the first activity's saved state; the added fragment must not come back.
    val activity = launch.setup(Bundle().also(first::saveInstanceState)).get()
    assertNull(activity.fragmentManager.findFragmentByTag("saved"))
    assertSame(activity, SplashScreenManager.activity)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertTrue((wrapper.delegate as DefaultReactActivityDelegate).fabricEnabled)
    assertEquals("main", host.mainComponentName)
    // Exactly one module and one view manager are registered.
    assertEquals("[OrmoNativeTools] [OrmoAndroidMapView]", "${host.nativeModules.keys} ${host.viewManagers.keys}")
  }

  @Test
  fun backFinishesAtSdk35AndOnlyMovesTheTaskAtSdk30() {
    val activity = launch.setup().get().apply { onBackPressed() }
    assertTrue(activity.isFinishing)
    // With SDK_INT forced to 30, a back press must leave the activity running.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
    assertFalse(launch.setup().get().apply { onBackPressed() }.isFinishing)
  }

  @Test
  fun addCalendarEventOpensTheInsertScreenOrRejects() {
    launch.setup()
    // Millisecond doubles become long extras: 1e3 gives beginTime=1000.
    assertEquals("opened", host.call("OrmoNativeTools", "addCalendarEvent", "Walk", "Park", 1e3, 5e3, true).value)
    val intent = shadowOf(app).nextStartedActivity
    val extras = "Bundle[{description=Park, endTime=5000, allDay=true, beginTime=1000, title=Walk}]"
    assertEquals("${Intent.ACTION_INSERT} $extras", "${intent.action} ${intent.extras}")
    // With activity checking on and no calendar app installed, startActivity throws
    // ActivityNotFoundException.
    shadowOf(app).checkActivities(true)
    assertEquals("CALENDAR_NOT_FOUND", host.call("OrmoNativeTools", "addCalendarEvent", "a", "b", 0.0, 0.0, false).code)
    // Built directly so that startActivity throws SecurityException, which must map to
    // CALENDAR_SAVE_FAILED.
    val failing = object : ContextWrapper(app) { override fun startActivity(intent: Intent) = throw SecurityException() }
    val promise = Promise()
    OrmoNativeToolsModule(ReactApplicationContext(failing)).addCalendarEvent("a", "b", 0.0, 0.0, false, promise)
    assertEquals("CALENDAR_SAVE_FAILED", promise.code)
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  fun mapViewDrawsTwoRoutesWithMarkersAndProvider() {
    // Both route colours are set below, so this colour is expected from the avatar icon.
    val avatarColour = Color.rgb(30, 136, 229)
    set(
      "routeJSON" to """[{"latitude": 0, "longitude": 0}, {"latitude": 1, "longitude": 1}]""", "routeColor" to "#00FF00",
      "secondaryRouteJSON" to """[{"latitude": 1, "longitude": 0}]""", "secondaryRouteColor" to "#0000FF",
      "markerAvatarURL" to File("src/main/res/mipmap/ic_launcher.png").toURI().toString(), "secondaryMarkerInitial" to "B", "provider" to "OpenStreetMap",
    )
    // The sleep lets the avatar thread read the file; idling the looper runs its posted redraw.
    Thread.sleep(500)
    shadowOf(Looper.getMainLooper()).idle()
    val bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888).apply { view.draw(Canvas(this)) }
    val pixels = IntArray(320 * 470).also { bitmap.getPixels(it, 0, 320, 0, 0, 320, 470) }
    // The green and blue lines, the white initial B and the dark grey provider text must all
    // appear along with the avatar colour.
    assertTrue(pixels.toSet().containsAll(listOf(avatarColour, Color.GREEN, Color.BLUE, Color.WHITE, Color.DKGRAY)))
    // A later size change must not send a second ready event.
    view.layout(0, 0, 9, 9)
    assertEquals(1, events("onMapReady").size)
  }

  @Test
  fun mapViewSendsErrorsUntilDroppingStopsItsLoadsAndEvents() {
    set("routeJSON" to "not json", "secondaryRouteColor" to "nocolour")
    // Bad JSON and an unknown colour give two errors, each with a message.
    assertEquals(2, events("onMapError").count { it.second!!["message"] != null })
    // A local server on a free port; the 5 s timeouts stop a stalled test from hanging.
    val server = ServerSocket(0).apply { soTimeout = 5000 }
    set("markerAvatarURL" to "http://localhost:${server.localPort}/")
    // Returns once the avatar thread has sent the start of its request.
    val request = server.accept().apply { soTimeout = 5000 }.getInputStream().apply { read() }
    host.dropView(view)
    // Reads to the end of the stream, so it returns only if dropping the view closed the
    // connection, and times out otherwise.
    request.readBytes()
    (view as OrmoAndroidMapView).setRouteJSON("not json")
    // No error event is sent after the drop.
    assertEquals(2, events("onMapError").size)
  }
}
