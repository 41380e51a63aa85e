package com.google.mlkit.vision.text

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

/*
 * Stand-in for ML Kit text recognition types (types only, so the annotation screen compiles). No
 * client factory is provided: the screen looks one up by name and, finding none, hides smart mask.
 */

interface TextRecognizer {
    fun process(image: InputImage): Task<Text>
}

class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val boundingBox: Rect?)
}
