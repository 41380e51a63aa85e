/*
 * States of a check: SUCCESS and FAILURE both carry a message string, while START, LOADING and
 * FINISH carry none.
 */
package com.zoho.cloudspend.util

sealed class LoadingStateForChecking<T>(val message: String? = null){
    class START<T> : LoadingStateForChecking<T>()
    class LOADING<T> : LoadingStateForChecking<T>()
    class SUCCESS<T>(message: String) : LoadingStateForChecking<T>(message =message)
    class FAILURE<T>(message: String) : LoadingStateForChecking<T>(message = message)
    class FINISH<T> : LoadingStateForChecking<T>()
}
