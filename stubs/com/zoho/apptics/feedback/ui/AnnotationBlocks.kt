package com.zoho.apptics.feedback.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.text.Text
import com.zoho.apptics.DebugLogger
import com.zoho.apptics.feedback.AppticsFeedback
import kotlinx.coroutines.CoroutineScope
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/*
 * Stand-in for the analytics SDK's helpers of the annotation screen: the detection listeners add
 * each found box (in image pixels) to the screen's smart-mask path lists and resume the waiting
 * coroutine; SaveAnnotationBlock finishes the screen once the annotated file is written.
 */

private fun IZAImageAnnotationActivity.addMaskBox(box: Rect) {
    pathListForSmartMaskPortrait.add(Path().apply { addRect(RectF(box), Path.Direction.CW) })
    pathListForSmartMaskLandscape.add(Path().apply { addRect(RectF(box), Path.Direction.CW) })
}

class DetectTextBoundsListener(
    private val continuation: Continuation<Unit>,
    private val activity: IZAImageAnnotationActivity
) : OnCompleteListener<Text> {
    override fun onComplete(task: Task<Text>) {
        if (task.isSuccessful) task.result.textBlocks.forEach { block -> block.boundingBox?.let(activity::addMaskBox) }
        else DebugLogger.error("AppticsFeedback:\n ${task.exception?.stackTraceToString()}")
        continuation.resume(Unit)
    }
}

class DetectFaceBoundsListener(
    private val continuation: Continuation<Unit>,
    private val activity: IZAImageAnnotationActivity
) : OnCompleteListener<List<Face>> {
    override fun onComplete(task: Task<List<Face>>) {
        if (task.isSuccessful) task.result.forEach { activity.addMaskBox(it.boundingBox) }
        else DebugLogger.error("AppticsFeedback:\n ${task.exception?.stackTraceToString()}")
        continuation.resume(Unit)
    }
}

/**
 * Run on Main after the annotated PNG is written: closes the progress dialog, keeps the file in
 * AppticsFeedback.attachments and finishes the screen with RESULT_OK, the file's Uri as data and
 * the "fileName" extra.
 */
class SaveAnnotationBlock(
    private val activity: Activity,
    private val fileName: String,
    private val dialog: Dialog,
    private val file: File
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (dialog.isShowing) dialog.dismiss()
        AppticsFeedback.attachments.add(file)
        activity.setResult(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)).putExtra("fileName", fileName))
        activity.finish()
    }
}
