/*
 * Lets JavaScript open the device's calendar app on a new, pre-filled event, and settles the
 * promise by whether that screen could be opened.
 */
package com.garsanor.app.maps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.CalendarContract
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class OrmoNativeToolsModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "OrmoNativeTools"

  @ReactMethod
  fun addCalendarEvent(
    title: String,
    notes: String,
    startAt: Double,
    endAt: Double,
    allDay: Boolean,
    promise: Promise,
  ) {
    // Times arrive from JS as Double, and toLong drops the fraction, so 1700000000000.9 becomes
    // 1700000000000 ms. NEW_TASK is needed because the activity is started from the application
    // context.
    val intent = Intent(Intent.ACTION_INSERT)
      .setData(CalendarContract.Events.CONTENT_URI)
      .putExtra(CalendarContract.Events.TITLE, title)
      .putExtra(CalendarContract.Events.DESCRIPTION, notes)
      .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startAt.toLong())
      .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endAt.toLong())
      .putExtra(CalendarContract.Events.ALL_DAY, allDay)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // "opened" only means the screen launched, not that the event was saved. The narrower
    // ActivityNotFoundException is caught first so it gets its own code.
    try {
      reactApplicationContext.startActivity(intent)
      promise.resolve("opened")
    } catch (e: ActivityNotFoundException) {
      promise.reject("CALENDAR_NOT_FOUND", "No calendar app was found", e)
    } catch (e: Exception) {
      promise.reject("CALENDAR_SAVE_FAILED", "Could not open the calendar", e)
    }
  }
}
