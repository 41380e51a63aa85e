/*
 * Extension functions that write a lazily built message to the Android log at debug, info, error,
 * verbose or warning level. Each tags the line with the receiver's simple class name and identity
 * hash, so lines from different instances of one class can be told apart.
 */
package com.zoho.cloudspend.util

import android.util.Log

/**
 * The message lambda runs only when showLog is true, so a disabled call never builds the string;
 * crossinline forbids a non-local return from it.
 */
inline fun Any.log(showLog: Boolean = true, crossinline logger: () -> String) {
    if (showLog) Log.d("${this.javaClass.simpleName}:${System.identityHashCode(this)}", logger())
}

inline fun Any.logI(showLog: Boolean = true, crossinline logger: () -> String) {
    if (showLog) Log.i("${this.javaClass.simpleName}:${System.identityHashCode(this)}", logger())
}

inline fun Any.logE(showLog: Boolean = true, crossinline logger: () -> String) {
    if (showLog) Log.e("${this.javaClass.simpleName}:${System.identityHashCode(this)}", logger())
}

inline fun Any.logV(showLog: Boolean = true, crossinline logger: () -> String) {
    if (showLog) Log.v("${this.javaClass.simpleName}:${System.identityHashCode(this)}", logger())
}

inline fun Any.logW(showLog: Boolean = true, crossinline logger: () -> String) {
    if (showLog) Log.w("${this.javaClass.simpleName}:${System.identityHashCode(this)}", logger())
}
