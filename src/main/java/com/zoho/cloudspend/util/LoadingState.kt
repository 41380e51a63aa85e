/*
 * States of a list load: only SUCCESS carries the list, only FAILURE carries a message, and the
 * others carry neither.
 */
package com.zoho.cloudspend.util

sealed class LoadingState<T>(val list: List<T>? = null, val message: String? = null){
    class START<T> : LoadingState<T>()
    class LOADING<T> : LoadingState<T>()
    class SUCCESS<T>(list : List<T>) : LoadingState<T>(list)
    class FAILURE<T>(message: String) : LoadingState<T>(message = message)
}
