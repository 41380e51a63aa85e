/*
 * Robolectric tests that drive the image annotation activity with a generated checkerboard PNG and
 * check the results pixel by pixel. Each test writes the image to the cache and opens the activity
 * on its file URI through open. It then makes drags that drag maps from image coordinates to view
 * coordinates, and compares the bitmap with the original through changed. The tests cover the four
 * drawing tools and clear, saving on confirm and not saving on back, and closing when the image is
 * null or unreadable.
 */
package com.zoho.apptics.feedback.ui

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.zoho.apptics.feedback.R
import com.zoho.apptics.feedback.annotation.IZAImageAnnotation
import com.zoho.cloudspend.testing.AppTestBase
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * NATIVE graphics mode gives bitmaps real pixels and real PNG encoding, so getPixel comparisons
 * against the original mean something.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IZAImageAnnotationActivityTest : AppTestBase() {

    /** A 200 x 200 image of 4-pixel black and white squares, saved as a PNG. */
    private val original: Bitmap = Bitmap.createBitmap(
        IntArray(200 * 200) { if ((it % 200 / 4 + it / 200 / 4) % 2 == 0) Color.BLACK else Color.WHITE },
        200, 200, Bitmap.Config.ARGB_8888
    )

    /**
     * shot.png is always written, even when a test passes null or another URI, so the failing
     * cases differ only in the URI the activity gets.
     */
    private fun open(image: Uri? = Uri.fromFile(File(app.cacheDir, "shot.png"))): IZAImageAnnotationActivity {
        // PNG is lossless and ignores the quality argument, so the decoded output can be compared
        // exactly with the original.
        File(app.cacheDir, "shot.png").outputStream().use { original.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The second test expects the "fileName" extra's file to appear in the cache directory
        // once the image is confirmed.
        val intent = Intent(app, IZAImageAnnotationActivity::class.java).putExtra("fileName", "annotated.png").setData(image)
        // setup runs create, start and resume. Idling the main looper lets posted work, such as
        // loading the image, finish before the activity is returned.
        return Robolectric.buildActivity(IZAImageAnnotationActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Drags on the annotation view from image point (x1, y1) to (x2, y2). */
    private fun IZAImageAnnotation.drag(x1: Float, y1: Float, x2: Float, y2: Float) {
        // The helper takes the image to be fitted and centred in the view. Scale is the smaller
        // axis ratio: a 400 x 300 view gives 1.5, so the image spans 300 x 300.
        val scale = minOf(width / 200f, height / 200f)
        // With that scale, dx centres the image horizontally, (400 - 300) / 2 = 50, and dy is 0.
        val dx = (width - 200 * scale) / 2
        val dy = (height - 200 * scale) / 2
        // One timestamp serves as both down time and event time for all three events of the
        // gesture.
        val time = SystemClock.uptimeMillis()
        // The gesture is down at the start, one move at the midpoint and up at the end. f is the
        // fraction of the way along the segment.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 1f).forEach { (action, f) ->
            val x = dx + (x1 + (x2 - x1) * f) * scale
            val y = dy + (y1 + (y2 - y1) * f) * scale
            // Meta state 0: no modifier keys. Each event goes through the view's normal touch
            // dispatch.
            dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
    }

    /** Pixels of [bitmap] that differ from the original, as (x, y) pairs. */
    private fun changed(bitmap: Bitmap) = (0 until 200 * 200).map { it % 200 to it / 200 }
        .filter { (x, y) -> bitmap.getPixel(x, y) != original.getPixel(x, y) }

    /**
     * Marks accumulate across tools, so each check bounds changes by the current band's right edge
     * only.
     */
    @Test
    fun eachToolMarksTheImageWhereDraggedAndClearRestoresIt() {
        val activity = open()
        val view = activity.findViewById<IZAImageAnnotation>(R.id.scribblingView)
        // A width of 200 shows the view model holds the image at full size, not scaled to the
        // view.
        assertEquals(200, view.viewModel.image!!.width)
        // the served text recognition is there, so smart mask shows
        val smartMask = activity.findViewById<View>(R.id.smartMask)
        assertEquals(View.VISIBLE, smartMask.visibility)
        // each tool in its own 50-pixel column band
        listOf(R.id.rectangle, R.id.arrow, R.id.blur, R.id.scribble).forEachIndexed { i, tool ->
            assertEquals(View.VISIBLE, activity.findViewById<View>(tool).visibility)
            // Clicking the toolbar item selects the tool that the next drag uses.
            activity.findViewById<View>(tool).performClick()
            // Tool i drags from x = i*50+10 to i*50+40, y 20 to 180. For blur (i = 2) that is
            // (110, 20) to (140, 180), inside band 100..149.
            view.drag(i * 50 + 10f, 20f, i * 50 + 40f, 180f)
            val changed = changed(view.bitmapOfZAImageAnnotation)
            // At least one pixel in this tool's band must differ from the original.
            assertTrue("tool $i", changed.any { (x, _) -> x in i * 50 until i * 50 + 50 })
            // No pixel right of this band may differ yet. Pixels in earlier bands may, because
            // earlier tools' marks remain.
            assertTrue("tool $i", changed.all { (x, _) -> x < i * 50 + 50 })
        }
        activity.findViewById<View>(R.id.clear).performClick()
        // After clear, the annotated bitmap equals the original pixel for pixel.
        assertTrue(changed(view.bitmapOfZAImageAnnotation).isEmpty())
        // ML Kit isn't started here (no merged library manifest), so a tap turns smart mask on with no boxes
        smartMask.performClick()
        // The click may post its work, so the looper is idled before the flag is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.viewModel.isSmartMaskEnabled)
        assertTrue(activity.pathListForSmartMaskPortrait.isEmpty())
        // Turning smart mask on with no boxes leaves the image untouched.
        assertTrue(changed(view.bitmapOfZAImageAnnotation).isEmpty())
    }

    @Test
    fun confirmWritesTheAnnotatedPngAndBackLeavesWithoutWriting() {
        // This is where the activity is expected to write the annotated image named by the
        // "fileName" extra.
        val output = File(app.cacheDir, "annotated.png")
        val leaving = open()
        leaving.findViewById<View>(R.id.rectangle).performClick()
        leaving.findViewById<IZAImageAnnotation>(R.id.scribblingView).drag(10f, 10f, 60f, 60f)
        // Back on an activity with a drawn rectangle must finish it and discard the drawing.
        leaving.onBackPressed()
        assertTrue(leaving.isFinishing)
        assertFalse(output.exists())

        // The second activity gets a fresh shot.png and starts with no marks.
        val activity = open()
        activity.findViewById<View>(R.id.rectangle).performClick()
        activity.findViewById<IZAImageAnnotation>(R.id.scribblingView).drag(10f, 10f, 60f, 60f)
        // This runs the toolbar's ok item as a tap on it would.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.ok, 0)
        // Saving can finish after the action returns, so the test waits until the activity is
        // finishing before reading the file.
        waitFor { activity.isFinishing }
        val changed = changed(output.inputStream().use(BitmapFactory::decodeStream))
        assertTrue(changed.isNotEmpty())
        // The rectangle goes from (10, 10) to (60, 60). A 5-pixel margin on each side allows for
        // stroke width.
        assertTrue(changed.all { (x, y) -> x in 5..65 && y in 5..65 })
    }

    @Test
    fun withoutAnImageOrWithAnUnreadableOneItCloses() {
        // With no image URI the activity finishes during setup.
        assertTrue(open(null).isFinishing)
        // missing.png is never written, so decoding fails and the activity closes.
        val unreadable = open(Uri.fromFile(File(app.cacheDir, "missing.png")))
        assertTrue(unreadable.isFinishing)
        // smart mask tapped with no image: it doesn't wait for ever under its progress dialog
        unreadable.findViewById<View>(R.id.smartMask).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The tap still turns the flag on even though there is no image to scan.
        assertTrue(unreadable.findViewById<IZAImageAnnotation>(R.id.scribblingView).viewModel.isSmartMaskEnabled)
    }
}
