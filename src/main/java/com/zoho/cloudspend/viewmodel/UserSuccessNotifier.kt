/*
 * Marks the user as valid by emitting a SUCCESS state whose payload is the literal string "true".
 */
package com.zoho.cloudspend.viewmodel

import com.zoho.cloudspend.util.LoadingStateForChecking

internal class UserSuccessNotifier(private val model: CloudSpendViewModel) {
    suspend fun update() {
        model.isValidUserFlow().emit(LoadingStateForChecking.SUCCESS("true"))
    }
}
