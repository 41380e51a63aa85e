/*
 * Moves the email lookup onto the IO dispatcher, and the caller resumes only after the holder has
 * been written.
 */
package com.zoho.cloudspend.viewmodel

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MailIdLoader(private val mailId:Ref.ObjectRef<String>, private val model:CloudSpendViewModel) {
    suspend fun load() {

        withContext(Dispatchers.IO) {
            MailIdFetch(mailId,model).update()
        }
    }
}
