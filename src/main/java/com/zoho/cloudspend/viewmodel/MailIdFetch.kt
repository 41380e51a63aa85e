/*
 * Reads the current user's email through the view model's OAuthUtil and writes it into the shared
 * holder.
 */
package com.zoho.cloudspend.viewmodel

import kotlin.jvm.internal.Ref

internal class MailIdFetch(private val mailId:Ref.ObjectRef<String>,private val model:CloudSpendViewModel) {
    suspend fun update() {
        val details = model.oAuthUtil.getCurrentUser()
        // A null user or email is stored as the text "null", because toString on null yields that
        // string.
        mailId.element = details?.email.toString()
    }
}
