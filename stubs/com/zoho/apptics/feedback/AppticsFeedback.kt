package com.zoho.apptics.feedback

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import com.zoho.apptics.feedback.ui.IZAImageAnnotationActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the analytics SDK's feedback module: keeps its settings, and openFeedback takes a
 * screenshot of the activity and opens the annotation screen on it. The annotated images that
 * screen saves are collected in [attachments] instead of being sent.
 */
object AppticsFeedback {
    const val SCREENSHOT_FILE = "apptics_feedback_screenshot.png"

    var anonymousOption = true
        private set
    var shakeThreshold = 0f
        private set
    var shakeCount = 0
        private set

    /** Annotated images saved by the annotation screen, oldest first. */
    val attachments: MutableList<File> = CopyOnWriteArrayList()

    fun setAnonymousOptionNeeded(needed: Boolean) {
        anonymousOption = needed
    }

    fun setShakeDetectionParams(threshold: Float, count: Int) {
        shakeThreshold = threshold
        shakeCount = count
    }

    /**
     * Draws the activity's window into a PNG in the cache dir and starts the annotation screen
     * with that file as data; the screen saves its result under the same name.
     */
    fun openFeedback(activity: Activity) {
        val view = activity.window.decorView
        val shot = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        val file = File(activity.cacheDir, SCREENSHOT_FILE)
        FileOutputStream(file).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.startActivity(
            Intent(activity, IZAImageAnnotationActivity::class.java)
                .setData(Uri.fromFile(file))
                .putExtra("fileName", SCREENSHOT_FILE)
        )
    }
}

/**
 * Stand-in for the analytics SDK's log and diagnostics attachments: kept in memory.
 */
object AppticsLogs {
    private val lines = CopyOnWriteArrayList<Pair<Int, String>>()
    private val info = LinkedHashMap<String, LinkedHashMap<String, String>>()

    /** Log lines as (android.util.Log level, message), oldest first. */
    val logs: List<Pair<Int, String>>
        get() = lines

    /** Diagnostics: section -> (key -> value), in the order added. */
    val diagnostics: Map<String, Map<String, String>>
        @Synchronized get() = info.mapValues { LinkedHashMap(it.value) }

    fun writeLog(message: String, logLevel: Int) {
        lines.add(logLevel to message)
    }

    @Synchronized
    fun addDiagnosticsInfo(section: String, key: String, value: String) {
        info.getOrPut(section) { LinkedHashMap() }[key] = value
    }

    @Synchronized
    fun resetLogsAndDiagnostics() {
        lines.clear()
        info.clear()
    }
}
