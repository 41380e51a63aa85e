package com.zoho.cloudspend.screen

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// Captures the screen state and forwards the context to onContextCreated.
internal class WebviewContextLambda(
    private val scope: CoroutineScope,
    private val mUrl: Ref.ObjectRef<String>,
    private val webviewState: MutableState<*>,
    private val activity: Activity,
    private val showProgress: MutableState<*>,
    private val screen: String,
    private val url: String,
    private val title: String,
    private val lastTime: MutableLongState,
    private val titleState: MutableState<*>,
    private val errorState: MutableState<*>,
    private val isLight: Boolean,
    private val accountsViewModel: CloudSpendViewModel,
    private val loadingState: MutableState<*>
) : (Context) -> Any? {
    override fun invoke(it: Context): Any {
        return onContextCreated(
            scope,
            mUrl,
            webviewState,
            activity,
            showProgress,
            screen,
            url,
            title,
            lastTime,
            titleState,
            errorState,
            isLight,
            accountsViewModel,
            loadingState,
            it
        )
    }
}
