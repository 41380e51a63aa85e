/*
 * Shows an image passed as the intent's data URI in an annotation view so the user can mark it up,
 * then saves the result as a PNG in the cache directory. onCreate applies the module theme and
 * locale, sets the secure window flag and inset padding, and retints the bottom-bar tool icons
 * each time the view model's draw style changes. The tool click handlers pass the tapped view to
 * the view model. Smart mask runs ML Kit text and face detection, loaded by reflection so a
 * missing module only hides the feature, and suspends until each task completes. It then hands the
 * collected paths to the view model.
 */
package com.zoho.apptics.feedback.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope

import com.google.android.material.color.DynamicColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.text.TextRecognizer
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.common.AppticsSettings
import com.zoho.apptics.core.AppticsModule
import com.zoho.apptics.core.LocaleContextWrapper
import com.zoho.apptics.core.isDarkModeEnabled
import com.zoho.apptics.feedback.R
import com.zoho.apptics.feedback.annotation.IZAImageAnnotation

import java.io.File
import java.io.FileOutputStream

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Needs the image URI in intent.data and a "fileName" string extra; without the URI the activity
 * finishes in onCreate.
 */
class IZAImageAnnotationActivity : AppCompatActivity() {
    private lateinit var scribblingView: IZAImageAnnotation
    private lateinit var linearLayout: LinearLayout
    private lateinit var smartMask: ImageView
    private lateinit var rectangle: ImageView
    private lateinit var arrow: ImageView
    private lateinit var blur: ImageView
    private lateinit var scribble: ImageView
    private lateinit var clear: ImageView
    private lateinit var radioLayout: LinearLayout

    /**
     * Both lists are cleared at the start of each smart-mask run and are passed together to
     * addAllSmartMaskPath once both detections return. They are public, and the detection
     * listeners are built with this activity.
     */
    val pathListForSmartMaskLandscape: ArrayList<Path> = ArrayList()
    val pathListForSmartMaskPortrait: ArrayList<Path> = ArrayList()

    private lateinit var toolbarTitle: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var toolbarBackAction: ImageView
    private var isMaskProcessed = false
    /**
     * Wrapping the base context here means resources and views inflated later use the module's
     * locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase))
    }

    /**
     * Copies the module locale into the override configuration when one is set; a null locale
     * leaves the configuration as it was.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        AppticsModule.getLocale()?.run {
            overrideConfiguration.locale = this
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies to the window and to
        // every view inflated afterwards. A themeRes of 0 means no module theme, and the status
        // bar appearance setting is then switched off.
        if (AppticsModule.themeRes != 0) {
            setTheme(AppticsModule.themeRes)
            if (AppticsModule.dynamicTheming)
                DynamicColors.applyToActivityIfAvailable(this)
        } else {
            AppticsSettings.statusBarAppearance = false
        }

        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        window.apply {
            // FLAG_SECURE keeps this window out of screenshots and screen recordings while the
            // image is being edited.
            setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        setContentView(R.layout.activity_apptics_image_annotation)

        linearLayout = findViewById(R.id.linearLayout)
        scribblingView = findViewById(R.id.scribblingView)
        smartMask = findViewById(R.id.smartMask)
        rectangle = findViewById(R.id.rectangle)
        arrow = findViewById(R.id.arrow)
        blur = findViewById(R.id.blur)
        scribble = findViewById(R.id.scribble)
        clear = findViewById(R.id.clear)
        radioLayout = findViewById(R.id.radioLayout)

        toolbar = findViewById(R.id.toolbar)

        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarBackAction = findViewById(R.id.toolbar_back_action)
        toolbarBackAction.setOnClickListener {
            finish()
        }
        // Reports the current dark mode state to the registered listener, if there is one.
        AppticsSettings.themeDarkModeListener?.onDarkModeChanged(this.isDarkModeEnabled())

        val controller =
            WindowCompat.getInsetsController(
                window,
                linearLayout
            )
        controller.isAppearanceLightStatusBars = AppticsModule.statusBarAppearance
        // From Android Q on, turning off contrast enforcement keeps the system from drawing a
        // scrim behind the edge-to-edge navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        // The content takes left, right and bottom padding from the navigation bar and keeps its
        // own top padding, while the toolbar below takes only the status bar height as top
        // padding. Both listeners return the insets unconsumed, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(linearLayout) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())
            v.setPadding(insets.left, v.paddingTop, insets.right, insets.bottom)
            windowInsets
        }

        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())
            v.setPadding(v.paddingLeft, insets.top, v.paddingRight, v.paddingBottom)
            windowInsets
        }

        setSupportActionBar(toolbar)
        // The built-in action bar title is hidden; the layout has its own toolbarTitle view.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // finish() does not return early, so with a null URI the smart-mask setup below still runs
        // before the activity closes.
        when (val data = intent.data) {
            null -> finish()
            else -> {
                scribblingView.setImageUri(data)
                // If the bitmap cannot be loaded from the URI, the annotation view calls this
                // callback and the screen closes.
                scribblingView.bitmapFromUriError = {
                    finish()
                }
                // Each icon in radioLayout carries its draw-style id as a tag, parsed to Int, so
                // every tag must be numeric. For example, with icons tagged 1, 2 and 3 and an
                // observed style of 2, only icon 2 gets the selected colour. When the style is
                // null, every icon gets the plain colour.
                scribblingView.viewModel.drawStyle.observe(this) {
                    for (view in radioLayout.children) {
                        view as ImageView
                        val typedValue = TypedValue()
                        val iconId = view.tag.toString().toInt()
                        if (it == null || iconId != it) {
                            view.context.theme.resolveAttribute(
                                R.attr.feedbackBottomBarIconColor,
                                typedValue,
                                true
                            )
                            view.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP)
                        } else if (iconId == it) {
                            view.context.theme.resolveAttribute(
                                R.attr.feedbackBottomBarIconSelectedStateColor,
                                typedValue,
                                true
                            )
                            view.setColorFilter(typedValue.data, PorterDuff.Mode.SRC_ATOP)

                        }
                    }
                }
            }
        }
        // The smart-mask button is shown only when at least one detector's classes load. It starts
        // disabled, and its tint follows the view model's state.
        if (isTxtDetectionAvailable() || isFaceDetectionAvailable()) {
            smartMask.visibility = View.VISIBLE
            scribblingView.enableSmartMask(false)
            smartMask.setColorFilter(
                if (scribblingView.viewModel.isSmartMaskEnabled)
                    getIconColor(true) else
                    getIconColor(false), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * Toggles smart mask on the main thread. When it is on, it is simply turned off. Otherwise a
     * non-cancelable progress dialog covers both detections, which run one after the other, and
     * the paths are applied before the dialog is dismissed. In both branches the icon tint is
     * refreshed and the view is redrawn.
     */
    fun onSmartMaskClicked(view: View) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (scribblingView.viewModel.isSmartMaskEnabled)
                scribblingView.enableSmartMask(false) else {
                // If building the Material dialog throws, an AppCompat dialog with a plain
                // ProgressBar, tinted from the same attribute, is used instead.
                val dialog = try {
                    val progressView = layoutInflater.inflate(R.layout.progress_loader, null)
                    val progress = progressView.findViewById<CircularProgressIndicator>(R.id.loader)
                    val typedValue = TypedValue()
                    theme.resolveAttribute(R.attr.feedbackProgressTrackColor, typedValue, true)
                    val color = typedValue.data
                    progress.setTrackColor(color)

                    MaterialAlertDialogBuilder(this@IZAImageAnnotationActivity).setView(progressView).setCancelable(false).create()
                } catch (e: Exception) {
                    DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
                    val progressView = layoutInflater.inflate(R.layout.appcompat_progress_loader, null)
                    val progress = progressView.findViewById<ProgressBar>(R.id.loader)
                    val typedValue = TypedValue()
                    theme.resolveAttribute(R.attr.feedbackProgressTrackColor, typedValue, true)
                    val color = typedValue.data
                    progress.indeterminateTintList = ColorStateList.valueOf(color)

                    AlertDialog.Builder(this@IZAImageAnnotationActivity).setView(progressView).setCancelable(false).create()
                }
                dialog.show()
                pathListForSmartMaskLandscape.clear()
                pathListForSmartMaskPortrait.clear()
                // Each detection is wrapped on its own, so a failure in text detection is logged
                // and face detection still runs.
                if (isTxtDetectionAvailable()) {
                    try {
                        detectTextBounds()
                    } catch (e: Throwable) {
                        DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
                    }
                }
                if (isFaceDetectionAvailable()) {
                    try {
                        detectFaceBounds()
                    } catch (e: Throwable) {
                        DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
                    }
                }
                // Runs only after both suspending detections have returned, so the lists hold
                // whatever the listeners added during this run.
                scribblingView.viewModel.addAllSmartMaskPath(pathListForSmartMaskPortrait, pathListForSmartMaskLandscape)
                scribblingView.enableSmartMask(true)
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }
            smartMask.setColorFilter(
                if (scribblingView.viewModel.isSmartMaskEnabled)
                    getIconColor(true) else
                    getIconColor(false), PorterDuff.Mode.SRC_ATOP
            )
            scribblingView.invalidate()
        }
    }

    private suspend fun detectTextBounds() {
        withContext(Dispatchers.Main) {
            // Suspends until the completion listener resumes the continuation. When there is no
            // image yet or no recognizer can be created, it resumes at once so the caller is not
            // left waiting. The recognizer is closed once its work is done.
            suspendCancellableCoroutine<Unit> {
                // Rotation 0 is passed, so the bitmap is analysed upright, exactly as it is
                // stored.
                scribblingView.viewModel.image?.let { bitmap ->
                    val image = InputImage.fromBitmap(bitmap, 0)
                    val recognizer = createTextRecognizerOrNull() ?: run {
                        it.resume(Unit)
                        return@let
                    }
                    // The continuation is handed to DetectTextBoundsListener together with this
                    // activity. A second completion listener releases the recognizer, whatever the
                    // outcome of the task.
                    recognizer.process(image)
                            .addOnCompleteListener(DetectTextBoundsListener(it, this@IZAImageAnnotationActivity))
                            .addOnCompleteListener { recognizer.close() }
                } ?: it.resume(Unit)
            }
        }
    }

    private suspend fun detectFaceBounds() {
        withContext(Dispatchers.Main) {
            // As in detectTextBounds: resumed at once without an image or a detector, and the
            // detector is closed once its work is done.
            suspendCancellableCoroutine<Unit> {
                scribblingView.viewModel.image?.let { bitmap ->
                    val image = InputImage.fromBitmap(bitmap, 0)
                    val faceDetector = createFaceDetectorOrNull() ?: run {
                        it.resume(Unit)
                        return@let
                    }
                    // The continuation goes to DetectFaceBoundsListener with this activity, and a
                    // second completion listener closes the detector.
                    faceDetector.process(image).addOnCompleteListener(DetectFaceBoundsListener(it, this@IZAImageAnnotationActivity))
                        .addOnCompleteListener { faceDetector.close() }
                } ?: it.resume(Unit)
            }
        }
    }
    /**
     * Loads both classes by name, and any Throwable, such as a missing class, counts as
     * unavailable. Because onCreate and onSmartMaskClicked call this, each call logs a stack trace
     * when the module is absent.
     */
    private fun isTxtDetectionAvailable(): Boolean {
        return try {
            Class.forName("com.google.mlkit.vision.text.TextRecognition")
            Class.forName("com.google.mlkit.vision.text.TextRecognizer")
            true
        } catch (e: Throwable) {
            DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
            false
        }
    }

    private fun isFaceDetectionAvailable(): Boolean {
        return try {
            Class.forName("com.google.mlkit.vision.face.FaceDetection")
            Class.forName("com.google.mlkit.vision.face.FaceDetector")
            true
        } catch (e: Throwable) {
            DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
            false
        }
    }

    /**
     * First tries getClient with the Latin DEFAULT_OPTIONS through TextRecognizerOptionsInterface.
     * If any step of that throws, it falls back to the no-argument getClient. It returns null,
     * after logging, only when TextRecognition itself cannot be loaded or the fallback also fails,
     * and the caller then resumes without detecting anything.
     */
    private fun createTextRecognizerOrNull(): TextRecognizer? {
        return try {
            val textRecognitionClass = Class.forName("com.google.mlkit.vision.text.TextRecognition")
            try {
                // A one-element array, spread into invoke as the single options argument.
                val options = arrayOf(
                    Class.forName("com.google.mlkit.vision.text.latin.TextRecognizerOptions").getField("DEFAULT_OPTIONS").get(null)
                )
                textRecognitionClass.getMethod(
                    "getClient",
                    Class.forName("com.google.mlkit.vision.text.TextRecognizerOptionsInterface")
                ).invoke(null, *options) as TextRecognizer
            } catch (e: Throwable) {
                textRecognitionClass.getMethod("getClient").invoke(null) as TextRecognizer
            }
        } catch (e: Throwable) {
            DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
            null
        }
    }

    /**
     * Builds default options reflectively: it finds the nested Builder class, creates it with its
     * no-argument constructor and calls build(). Any failure there falls back to the no-argument
     * getClient, and null is returned only if FaceDetection cannot be used at all.
     */
    private fun createFaceDetectorOrNull(): FaceDetector? {
        return try {
            val faceDetectionClass = Class.forName("com.google.mlkit.vision.face.FaceDetection")
            try {
                val options = Class.forName("com.google.mlkit.vision.face.FaceDetectorOptions")
                // first throws if no nested class is named Builder, which sends control to the
                // no-argument getClient fallback.
                val builderClass = options.declaredClasses.first { it.simpleName == "Builder" }
                val builtOptions = builderClass
                    .getMethod("build")
                    .invoke(builderClass.getDeclaredConstructor().newInstance())
                faceDetectionClass.getMethod("getClient", options).invoke(null, builtOptions) as FaceDetector
            } catch (e: Throwable) {
                faceDetectionClass.getMethod("getClient").invoke(null) as FaceDetector
            }
        } catch (e: Throwable) {
            DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
            null
        }
    }

    /**
     * The four drawing-tool handlers all pass the tapped view to setDrawStyleValue. The bar icons
     * are retinted only through the drawStyle observer set up in onCreate.
     */
    fun onArrowClicked(view: View) {
        scribblingView.viewModel.setDrawStyleValue(view)
    }

    fun onBlurClicked(view: View) {
        scribblingView.viewModel.setDrawStyleValue(view)
    }

    fun onScribbleClicked(view: View) {
        scribblingView.viewModel.setDrawStyleValue(view)
    }

    fun onRectangleClicked(view: View) {
        scribblingView.viewModel.setDrawStyleValue(view)
    }

    /**
     * Clearing goes straight to the annotation view and does not change the selected draw style.
     */
    fun onClearClicked(view: View) {
        scribblingView.clearPaths()
    }

    // ActionBar
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(
            R.menu.apptics_image_annotation_menu, menu
        )
        val typedValue = TypedValue()
        theme.resolveAttribute(com.zoho.apptics.core.R.attr.appticsToolbarIconColor, typedValue, true)
        val color = typedValue.data
        menu.findItem(R.id.ok)?.run {
            icon?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.ok -> {
                // The same Material-then-AppCompat dialog fallback as in onSmartMaskClicked. The
                // dialog is shown on the main thread before the file is written off it.
                val dialog = try {
                    val progressView = layoutInflater.inflate(R.layout.progress_loader, null)
                    val progress = progressView.findViewById<CircularProgressIndicator>(R.id.loader)
                    val typedValue = TypedValue()
                    theme.resolveAttribute(R.attr.feedbackProgressTrackColor, typedValue, true)
                    val color = typedValue.data
                    progress.setTrackColor(color)

                    MaterialAlertDialogBuilder(this).setView(progressView).setCancelable(false).create()
                } catch (e: Exception) {
                    DebugLogger.error("AppticsFeedback:\n ${e.stackTraceToString()}")
                    val progressView = layoutInflater.inflate(R.layout.appcompat_progress_loader, null)
                    val progress = progressView.findViewById<ProgressBar>(R.id.loader)
                    val typedValue = TypedValue()
                    theme.resolveAttribute(R.attr.feedbackProgressTrackColor, typedValue, true)
                    val color = typedValue.data
                    progress.indeterminateTintList = ColorStateList.valueOf(color)
                    AlertDialog.Builder(this).setView(progressView).setCancelable(false).create()
                }
                dialog.show()
                lifecycleScope.launch(Dispatchers.IO) {
                    // The "fileName" extra is required. The file is created in cacheDir, and
                    // FileOutputStream truncates an existing file of that name.
                    val filename = intent.getStringExtra("fileName")!!
                    val file = File(cacheDir, filename)
                    val ostream = FileOutputStream(file)

                    // Get the image from the annotation view.
                    val image = scribblingView.bitmapOfZAImageAnnotation
                    // Write it as PNG into the cached file.
                    image.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        ostream
                    )
                    ostream.flush()
                    ostream.close()
                    // SaveAnnotationBlock is the block run back on the main thread, with the
                    // activity, file name, dialog and written file.
                    withContext(
                        Dispatchers.Main,
                        SaveAnnotationBlock(this@IZAImageAnnotationActivity, filename, dialog, file)
                    )
                }
                true
            }
            // The home item goes through onBackPressed, so it also reports RESULT_OK.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The result is set before super.onBackPressed so that it is delivered when the activity
     * finishes. The toolbar back icon calls finish() directly and does not set a result.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    /**
     * Resolves the selected or plain bottom-bar colour attribute and returns its raw data as a
     * colour int.
     */
    private fun getIconColor(isSelected: Boolean): Int {
        val typedValue = TypedValue()
        if (isSelected) {
            theme.resolveAttribute(R.attr.feedbackBottomBarIconSelectedStateColor, typedValue, true)
        } else {
            theme.resolveAttribute(R.attr.feedbackBottomBarIconColor, typedValue, true)
        }
        return typedValue.data
    }
}
