package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.util.LoadingStateForUserValidation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Emits a failure state on the model's logout flow from the main thread. */
internal class UserDetailsResponseHandler(private val model: CloudSpendViewModel) {
    suspend operator fun invoke() {
        // The emission happens on the main thread whatever dispatcher the caller is on.
        withContext(Dispatchers.Main) {
            model.logoutFlow.emit(LoadingStateForUserValidation.FAILURE<Boolean>())
        }
    }
}
