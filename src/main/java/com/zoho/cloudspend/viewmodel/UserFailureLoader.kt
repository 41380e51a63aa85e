/*
 * Switches to the main dispatcher and then reports an invalid-user failure through the view
 * model's validity flow.
 */
package com.zoho.cloudspend.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserFailureLoader(private val model: CloudSpendViewModel) {
    suspend fun load(){
        withContext(Dispatchers.Main) {
            UserFailureNotifier(model).update()
        }
    }
}
