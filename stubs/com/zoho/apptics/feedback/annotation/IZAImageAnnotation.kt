package com.zoho.apptics.feedback.annotation

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.zoho.apptics.DebugLogger

/**
 * Stand-in for the analytics SDK's image annotation view: shows the image fitted into the view
 * and turns each drag into a mark in the selected tool: rectangle, arrow and scribble in a red
 * stroke, blur pixelates the dragged rectangle; smart-mask paths, when enabled, are filled black.
 * Marks are kept in image pixels, so [bitmapOfZAImageAnnotation] renders them at the image's size.
 */
class IZAImageAnnotation @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    val viewModel: IZAImageAnnotationViewModel =
        context.viewModelStoreOwner()?.let { ViewModelProvider(it)[IZAImageAnnotationViewModel::class.java] }
            ?: IZAImageAnnotationViewModel()

    /** Called when the image given to [setImageUri] cannot be read. */
    var bitmapFromUriError: (() -> Unit)? = null

    private val toView = Matrix()
    private val toImage = Matrix()
    private var scale = 1f
    private var pixelated: Bitmap? = null

    /** The image with all marks drawn, at the image's own size. */
    val bitmapOfZAImageAnnotation: Bitmap
        get() {
            val image = checkNotNull(viewModel.image) { "no image loaded" }
            return Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                .also { drawAnnotated(Canvas(it), image) }
        }

    /** Loads the image on the main thread after the caller's current work, so the error callback set next is seen. */
    fun setImageUri(uri: Uri) {
        Handler(Looper.getMainLooper()).post {
            val bitmap = try {
                context.contentResolver.openInputStream(uri)?.use(BitmapFactory::decodeStream)
            } catch (e: Exception) {
                DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
                null
            }
            if (bitmap == null) {
                bitmapFromUriError?.invoke()
            } else {
                viewModel.image = bitmap
                pixelated = null
                invalidate()
            }
        }
    }

    fun enableSmartMask(enabled: Boolean) {
        viewModel.isSmartMaskEnabled = enabled
        invalidate()
    }

    /** Removes every drawn mark, leaving the original image (and the smart mask, if enabled). */
    fun clearPaths() {
        viewModel.marks.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val image = viewModel.image ?: return
        fit(image)
        canvas.save()
        canvas.concat(toView)
        drawAnnotated(canvas, image)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val style = viewModel.drawStyle.value ?: return false
        val image = viewModel.image ?: return false
        fit(image)
        val point = floatArrayOf(event.x, event.y).also(toImage::mapPoints)
        val x = point[0].coerceIn(0f, image.width.toFloat())
        val y = point[1].coerceIn(0f, image.height.toFloat())
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN ->
                viewModel.startMark(style, x, y, 4 * resources.displayMetrics.density / scale)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> viewModel.dragMark(x, y)
        }
        invalidate()
        return true
    }

    /** Sets the image-to-view mapping: the image centred and scaled to fit the view. */
    private fun fit(image: Bitmap) {
        toView.setRectToRect(
            RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        toView.invert(toImage)
        scale = minOf(width.toFloat() / image.width, height.toFloat() / image.height)
    }

    private fun drawAnnotated(canvas: Canvas, image: Bitmap) {
        canvas.drawBitmap(image, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        val stroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        for (mark in viewModel.marks) {
            if (mark.style == IZAImageAnnotationViewModel.BLUR) {
                canvas.save()
                canvas.clipRect(mark.rect)
                canvas.drawBitmap(pixelated(image), 0f, 0f, null)
                canvas.restore()
            } else {
                stroke.strokeWidth = mark.strokeWidth
                canvas.drawPath(mark.path, stroke)
            }
        }
        if (viewModel.isSmartMaskEnabled) {
            val fill = Paint().apply { color = Color.BLACK }
            val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            for (path in if (landscape) viewModel.smartMaskLandscape else viewModel.smartMaskPortrait) {
                canvas.drawPath(path, fill)
            }
        }
    }

    /** The image in coarse blocks (about 30 across the shorter side), made once per image. */
    private fun pixelated(image: Bitmap): Bitmap = pixelated ?: run {
        val block = (minOf(image.width, image.height) / 30).coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(
            image, (image.width / block).coerceAtLeast(1), (image.height / block).coerceAtLeast(1), true
        )
        Bitmap.createScaledBitmap(small, image.width, image.height, false).also { pixelated = it }
    }

    private tailrec fun Context.viewModelStoreOwner(): ViewModelStoreOwner? = when (this) {
        is ViewModelStoreOwner -> this
        is ContextWrapper -> baseContext.viewModelStoreOwner()
        else -> null
    }
}
