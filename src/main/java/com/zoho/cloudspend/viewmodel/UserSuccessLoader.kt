/*
 * Switches to the main dispatcher and then emits a success state through the view model's user
 * validity flow.
 */
package com.zoho.cloudspend.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserSuccessLoader(private val model: CloudSpendViewModel) {
    suspend fun load(){
        withContext(Dispatchers.Main) {
            UserSuccessNotifier(model).update()
        }
    }
}
