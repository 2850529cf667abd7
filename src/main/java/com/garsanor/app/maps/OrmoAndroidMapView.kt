/*
 * Draws up to two routes as lines fitted to the view, each ending in a round marker that shows a
 * downloaded avatar or else a text initial, plus an optional provider caption. Each setter changes
 * one Route or field and invalidates, so the next onDraw paints the current state. Bad route JSON
 * or colour strings give an empty route or the default colour and send topMapError. topMapReady
 * goes out once, when the view first has a size. Avatars load on daemon threads and are applied on
 * the main thread only while still the route's current load, and after dispose no event is sent.
 */
package com.garsanor.app.maps

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONException

/** Draws a person's route, and optionally a second, each ending in a marker with an avatar or initial. */
class OrmoAndroidMapView(context: ThemedReactContext) : View(context) {
  private class Route(val defaultColor: Int) {
    var points = emptyList<Pair<Double, Double>>()
    var color = defaultColor
    var initial: String? = null
    var avatar: Bitmap? = null
    /**
     * The avatar's URLConnection while it loads; setAvatar compares it by identity to drop results
     * of superseded loads.
     */
    var load: Any? = null
  }

  private val primary = Route(Color.rgb(30, 136, 229))
  private val secondary = Route(Color.rgb(142, 36, 170))
  private val density = resources.displayMetrics.density
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private var provider: String? = null
  private var ready = false
  private var disposed = false

  fun setProvider(value: String?) = redraw { provider = value }

  fun setRouteJSON(value: String?) = setRoute(primary, value)

  fun setSecondaryRouteJSON(value: String?) = setRoute(secondary, value)

  fun setRouteColor(value: String?) = setColor(primary, value)

  fun setSecondaryRouteColor(value: String?) = setColor(secondary, value)

  fun setMarkerAvatarURL(value: String?) = setAvatar(primary, value)

  fun setSecondaryMarkerAvatarURL(value: String?) = setAvatar(secondary, value)

  fun setMarkerInitial(value: String?) = redraw { primary.initial = value }

  fun setSecondaryMarkerInitial(value: String?) = redraw { secondary.initial = value }

  /** Stops avatar loads and drops the bitmaps; no event is sent after it. */
  fun dispose() {
    disposed = true
    // URL(null) throws, so these disconnect any HTTP load and clear both avatars.
    setAvatar(primary, null)
    setAvatar(secondary, null)
  }

  private fun redraw(change: () -> Unit) {
    change()
    invalidate()
  }

  private fun setRoute(route: Route, json: String?) = redraw {
    route.points = try {
      // A null prop parses as an empty list; a missing or non-numeric latitude or longitude in any
      // element throws and clears the whole route.
      JSONArray(json ?: "[]").let { a -> List(a.length()) { a.getJSONObject(it).run { getDouble("latitude") to getDouble("longitude") } } }
    } catch (e: JSONException) {
      sendError(e.message)
      emptyList()
    }
  }

  private fun setColor(route: Route, value: String?) = redraw {
    route.color = try {
      // Null restores the default; parseColor throws IllegalArgumentException for unknown strings
      // such as nocolour.
      value?.let(Color::parseColor) ?: route.defaultColor
    } catch (e: RuntimeException) {
      sendError(e.message)
      route.defaultColor
    }
  }

  /** Loads the avatar off the main thread. */
  private fun setAvatar(route: Route, url: String?) {
    (route.load as? HttpURLConnection)?.disconnect()
    val load = runCatching { URL(url).openConnection() }.getOrNull()
    redraw {
      route.avatar = null
      route.load = load
    }
    if (load != null) thread(isDaemon = true) {
      val bitmap = runCatching { load.getInputStream().use(BitmapFactory::decodeStream) }.getOrNull()
      // On the main thread a bitmap from a load that a later call replaced is dropped, and a
      // failed read or decode gives null, so the initial shows instead.
      post { if (route.load === load) redraw { route.avatar = bitmap } }
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    if (!ready && w > 0 && h > 0) {
      ready = true
      send("topMapReady", Arguments.createMap())
    }
  }

  /** Fits both routes into the view with one scale, north up. */
  override fun onDraw(canvas: Canvas) {
    val routes = listOf(secondary, primary)
    // A lone 0,0 point keeps minOf and maxOf from throwing when both routes are empty.
    val all = routes.flatMap { it.points }.ifEmpty { listOf(0.0 to 0.0) }
    val (south, north) = all.minOf { it.first } to all.maxOf { it.first }
    val (west, east) = all.minOf { it.second } to all.maxOf { it.second }
    // One scale for both axes keeps the shape, with 32 dp free on each side of the tighter axis;
    // 1e-9 avoids dividing by zero when all points share a coordinate.
    val scale = minOf((width - 64 * density) / maxOf(east - west, 1e-9), (height - 64 * density) / maxOf(north - south, 1e-9))
    // At density 1, a 320 by 470 view with points (0,0) and (1,1) gets scale min(256, 406) = 256,
    // which maps them to (32, 363) and (288, 107); y subtracts so north is up.
    val x = { p: Pair<Double, Double> -> (width / 2 + (p.second - (west + east) / 2) * scale).toFloat() }
    val y = { p: Pair<Double, Double> -> (height / 2 - (p.first - (south + north) / 2) * scale).toFloat() }
    val r = 13 * density
    paint.strokeWidth = 4 * density
    paint.textSize = r
    for (route in routes) {
      paint.color = route.color
      // A one-point route draws no line but still gets a marker.
      route.points.zipWithNext { a, b -> canvas.drawLine(x(a), y(a), x(b), y(b), paint) }
    }
    for (route in routes) {
      val (cx, cy) = route.points.lastOrNull()?.let { x(it) to y(it) } ?: continue
      paint.color = route.color
      canvas.drawCircle(cx, cy, r + 3 * density, paint)
      paint.color = Color.WHITE
      // The disc leaves a 3 dp ring of route colour around the avatar or the white initial; the
      // let's value is Unit, never null, so the initial is drawn only when there is no avatar.
      route.avatar?.let {
        canvas.save()
        canvas.clipPath(Path().apply { addCircle(cx, cy, r, Path.Direction.CW) })
        canvas.drawBitmap(it, null, RectF(cx - r, cy - r, cx + r, cy + r), paint)
        canvas.restore()
      } ?: route.initial?.let { canvas.drawText(it, cx - paint.measureText(it) / 2, cy + r / 3, paint) }
    }
    paint.color = Color.DKGRAY
    paint.textSize = 12 * density
    provider?.let { canvas.drawText(it, 4 * density, height - 4 * density, paint) }
  }

  private fun sendError(message: String?) = send("topMapError", Arguments.createMap().apply { putString("message", message) })

  private fun send(name: String, payload: WritableMap) {
    if (!disposed) (context as ReactContext).getJSModule(RCTEventEmitter::class.java).receiveEvent(id, name, payload)
  }
}
