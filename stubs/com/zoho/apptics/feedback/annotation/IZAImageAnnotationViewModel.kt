package com.zoho.apptics.feedback.annotation

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * Stand-in for the analytics SDK's annotation view model: the image, the selected tool (the tag
 * of the tool's view), and the marks and smart-mask paths, all in image pixels.
 */
class IZAImageAnnotationViewModel : ViewModel() {

    /** One drag: [path] for rectangle, arrow and scribble, [rect] for blur. */
    class Mark(val style: Int, val strokeWidth: Float, val start: PointF) {
        val path = Path().apply { moveTo(start.x, start.y) }
        val rect = RectF(start.x, start.y, start.x, start.y)
    }

    private val style = MutableLiveData<Int?>(null)

    /** The selected tool, or null when none is. */
    val drawStyle: LiveData<Int?> = style
    var image: Bitmap? = null
    var isSmartMaskEnabled = false
    val marks: MutableList<Mark> = CopyOnWriteArrayList()
    val smartMaskPortrait: MutableList<Path> = CopyOnWriteArrayList()
    val smartMaskLandscape: MutableList<Path> = CopyOnWriteArrayList()

    /** Selects the tool whose view was clicked; the view's tag is the tool number. */
    fun setDrawStyleValue(view: View) {
        style.value = view.tag.toString().toInt()
    }

    fun addAllSmartMaskPath(portrait: List<Path>, landscape: List<Path>) {
        smartMaskPortrait.clear()
        smartMaskPortrait.addAll(portrait.map(::Path))
        smartMaskLandscape.clear()
        smartMaskLandscape.addAll(landscape.map(::Path))
    }

    fun startMark(style: Int, x: Float, y: Float, strokeWidth: Float) {
        marks.add(Mark(style, strokeWidth, PointF(x, y)))
    }

    /** Moves the end of the last mark to (x, y). */
    fun dragMark(x: Float, y: Float) {
        val mark = marks.lastOrNull() ?: return
        val s = mark.start
        mark.rect.set(minOf(s.x, x), minOf(s.y, y), maxOf(s.x, x), maxOf(s.y, y))
        when (mark.style) {
            SCRIBBLE -> mark.path.lineTo(x, y)
            RECTANGLE -> mark.path.apply { reset(); addRect(mark.rect, Path.Direction.CW) }
            ARROW -> mark.path.apply {
                reset()
                moveTo(s.x, s.y)
                lineTo(x, y)
                val angle = atan2(y - s.y, x - s.x)
                val head = mark.strokeWidth * 5
                for (side in listOf(-0.5f, 0.5f)) {
                    moveTo(x, y)
                    lineTo(x - head * cos(angle + side), y - head * sin(angle + side))
                }
            }
        }
    }

    companion object {
        const val RECTANGLE = 1
        const val ARROW = 2
        const val BLUR = 3
        const val SCRIBBLE = 4
    }
}
