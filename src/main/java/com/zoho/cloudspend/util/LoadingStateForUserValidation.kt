/*
 * States of user validation: only REFRESH carries a message, held as an Int, and the other four
 * states carry nothing.
 */
package com.zoho.cloudspend.util

sealed class LoadingStateForUserValidation<T>(val message: Int? = null){
    class START<T> : LoadingStateForUserValidation<T>()
    class LOADING<T> : LoadingStateForUserValidation<T>()
    class SUCCESS<T> : LoadingStateForUserValidation<T>()
    class REFRESH<T>(message: Int) : LoadingStateForUserValidation<T>(message =message)
    class FAILURE<T> : LoadingStateForUserValidation<T>()
}
