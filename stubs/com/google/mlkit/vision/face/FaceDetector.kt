package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

/*
 * Stand-in for ML Kit face detection types (types only, so the annotation screen compiles). No
 * client factory is provided: the screen looks one up by name and, finding none, skips face
 * detection.
 */

interface FaceDetector : Closeable {
    fun process(image: InputImage): Task<List<Face>>
}

class Face(val boundingBox: Rect)
