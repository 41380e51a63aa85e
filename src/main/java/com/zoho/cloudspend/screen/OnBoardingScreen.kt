/*
 * Shows a six-page onboarding pager with page dots and, unless it is opened from the tour, a login
 * control, and reacts to the user check that the view model emits. OnBoardingScreen collects
 * isValidUserFlow. In START it shows LoginButton; in LOADING it shows an inert look-alike button
 * plus a hidden WebView that loads a page under baseDomain. A LaunchedEffect handles FAILURE and
 * SUCCESS by showing toasts, signing out or registering the user, and then calling resetValue.
 * PagerScreen draws each page and has a hidden dialog, opened by tapping the title five times,
 * which stores a new base domain and calls initSSO again.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.LocalActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.zoho.apptics.common.AppticsUser
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.data.LocalAppResources
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.util.LoadingStateForChecking
import com.zoho.cloudspend.util.OnBoardingPageContents
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.setBaseDomain
import com.zoho.cloudspend.util.showToast
import com.zoho.cloudspend.util.showToastForLong
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel

@Composable
fun OnBoardingScreen(navController:NavHostController,isFromTourScreen:Boolean = false,cloudSpendViewModel: CloudSpendViewModel = hiltViewModel() ) {
        // Read here, inside the composable, so that the effect below can pass it to
        // registerNotification.
        val activityContext = LocalActivity.current as Activity
        val onBoardingContents = listOf(
            OnBoardingPageContents.First,
            OnBoardingPageContents.Second,
            OnBoardingPageContents.Third,
            OnBoardingPageContents.Fourth,
            OnBoardingPageContents.Fifth,
            OnBoardingPageContents.Sixth
        )
        // The page count comes from the list, so adding an entry to onBoardingContents adds a page
        // and a dot without other changes.
        val pagerState = rememberPagerState(pageCount = {onBoardingContents.size})
        val count = onBoardingContents.size

        val context = LocalContext.current
        // START is the initial value, so the first frame shows the login button before the flow
        // emits anything.
        val loadingState: LoadingStateForChecking<Boolean> by cloudSpendViewModel.isValidUserFlow.collectAsState(initial = LoadingStateForChecking.START())
        // This is a plain call in the composable body, so it runs on every composition of this
        // function, not once per screen.
        cloudSpendViewModel.initSSO()
        // Only START and LOADING draw anything here; for SUCCESS and FAILURE this body draws
        // nothing, and the LaunchedEffect below does the work.
        if (loadingState is LoadingStateForChecking.START || loadingState is LoadingStateForChecking.LOADING) {
        Box(modifier=Modifier.fillMaxSize(1f).background(MaterialTheme.colorScheme.onSurface), contentAlignment = Alignment.TopStart,){

                    // The page index maps straight to onBoardingContents; the view model goes down
                    // so the domain dialog on each page can call initSSO.
                    HorizontalPager(state = pagerState, verticalAlignment = Alignment.Top, ) { position -> PagerScreen(onBoardingPage = onBoardingContents[position],cloudSpendViewModel);}
                    // The bottom padding equals the navigation bar inset, which keeps the dots and
                    // the button above the system navigation bar.
                    Column(modifier=Modifier.align(Alignment.BottomCenter).padding(bottom=WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,) {
                        Row(modifier= Modifier.height(50.dp).fillMaxWidth(1f), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
                            // There is one dot per page. For example, on index 2 the third dot is
                            // full appColor and the other five are drawn at 0.38 alpha.
                            repeat(count) { iteration ->
                                val color = if (pagerState.currentPage == iteration) colorResource(R.color.appColor) else colorResource(R.color.appColor).copy(alpha = 0.38f)
                                Box(modifier = Modifier.padding(5.dp).clip(CircleShape).background(color).size(10.dp))
                            }
                        }

                        // When the screen is opened from the tour, only the pager and the dots
                        // appear, with no login control and no preload WebView.
                        if (!isFromTourScreen)
                        {
                            // The activity is cast to AppCompatActivity because loginButtonClicked
                            // receives it.
                            val activity = LocalActivity.current as AppCompatActivity
                            if (loadingState is LoadingStateForChecking.START)
                            {
                                // Connectivity is checked on each tap; when offline, only a toast
                                // is shown and loginButtonClicked is not called.
                                LoginButton(cloudSpendViewModel) {
                                    if(isConnectedToInternet(context))
                                    {
                                        cloudSpendViewModel.loginButtonClicked(activity)
                                    }
                                    else{
                                        showToast(context,R.string.no_internet)
                                    }
                                }
                            }
                            else
                            {
                                // The source is remembered so that the clickable below keeps the
                                // same interaction source across recompositions.
                                val interactionSource = remember { MutableInteractionSource() }
                                Row(
                                    modifier = Modifier.fillMaxWidth(1f).background(color = MaterialTheme.colorScheme.onSurface).padding(bottom = 15.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.Bottom,
                                ) {
                                    // Non-interactive placeholder shown while the user check is running
                                    if (!cloudSpendViewModel.isLoggedIn) {
                                        // The onClick is empty and there is a clickable with no
                                        // indication, so taps do nothing and show no ripple; with
                                        // a transparent container only the login text stays
                                        // visible where the real button was.
                                        Button(onClick = { },
                                            colors = ButtonDefaults.buttonColors(
                                                contentColor = MaterialTheme.colorScheme.onPrimary,
                                                containerColor = Color.Transparent,
                                                disabledContentColor = MaterialTheme.colorScheme.onPrimary,
                                                disabledContainerColor = Color.Transparent,
                                            ),
                                            modifier = Modifier.align(Alignment.CenterVertically).fillMaxWidth(1f).padding(20.dp, 3.dp, 20.dp, 3.dp).clickable(interactionSource = interactionSource,
                                                indication = null,
                                                onClick = {

                                                }),
                                        ) { Text(text = stringResource(R.string.login), fontSize = 18.sp, fontWeight = FontWeight.Medium) }
                                    }
                                }
                                // The hidden WebView is in composition only during LOADING, so the
                                // preload request starts when the check begins.
                                DummyWebViewComposable()
                            }

                        }

                    }

        }
        }
        // Once for each state the check gives, not on every recomposition.
        LaunchedEffect(loadingState) {
            // The effect is keyed on loadingState. On FAILURE the screen shows the invalid user
            // toast, saves the logged-out state, signs out, navigates to the OnBoarding route
            // again, and only then calls resetValue. START and LOADING do nothing.
            when (loadingState){
                is LoadingStateForChecking.FAILURE -> {
                    showToastForLong(context, R.string.invalid_user)
                    cloudSpendViewModel.saveOnLoggedInState(false)
                    cloudSpendViewModel.signOutWithoutToast()
                    navController.navigate(Screen.OnBoarding.route)
                    cloudSpendViewModel.resetValue()
                }
                is LoadingStateForChecking.SUCCESS -> {
                    // The message is compared with the exact text "true". Any other value takes
                    // the else branch, which signs out like FAILURE but does not navigate.
                    // resetValue runs after either branch.
                    if(loadingState.message == "true"){
                        cloudSpendViewModel.registerNotification(activityContext)
                        AppticsUser.setUser(cloudSpendViewModel.getMailId())
                    }
                    else{
                        showToastForLong(context, R.string.invalid_user)
                        cloudSpendViewModel.saveOnLoggedInState(false)
                        cloudSpendViewModel.signOutWithoutToast()
                    }

                    cloudSpendViewModel.resetValue()
                }

                else -> {}
            }
        }
}

@Composable
fun DummyWebViewComposable() {

    // The URL is built from the application instance, and it uses baseDomain as it stands at
    // composition time, so a domain saved from the dialog is used the next time this is composed.
    val context = CloudSpendApplication.instance
    val dummyUrl = baseDomain+context.getString(R.string.webview_preload_url)
    // AndroidView calls update once after factory and again on recomposition, so loadUrl can run
    // more than once for the same URL.
    AndroidView(
        factory = {
            // Creating a WebView object during the factory lambda
            WebView(it).apply {
                // The view is GONE and sized at 0.1dp below, so the page loads without ever being
                // visible.
                visibility = View.GONE
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Because a WebViewClient is set, the WebView handles redirects itself instead of
                // passing them to an external browser.
                webViewClient = WebViewClient()
                this.loadUrl(dummyUrl)
            }
        },
        modifier = Modifier.width(0.1.dp).height(0.1.dp),
        update = { view ->
            view.loadUrl(dummyUrl)
        }
    )
}

@Composable
fun LoginButton(cloudSpendViewModel: CloudSpendViewModel, onClick:()->Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(1f).background(MaterialTheme.colorScheme.onSurface), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top
    ) {

        // Once isLoggedIn is true, the row stays in the layout but contains no button.
        if (!cloudSpendViewModel.isLoggedIn) {
            // The 70dp side padding makes this button narrower than the 20dp placeholder shown
            // during LOADING.
            Button(onClick = onClick, modifier = Modifier.align(Alignment.CenterVertically).fillMaxWidth(1f).padding(70.dp, 3.dp, 70.dp, 3.dp), colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.appColor),
                contentColor = Color.White)
            ) { Text(text = stringResource(R.string.login), fontSize = 18.sp, fontWeight = FontWeight.Medium) }

        }

    }

}

/**
 * Draws a transparent button labelled "Testing"; the empty onClick and the clickable without
 * indication mean that taps have no effect.
 */
@Composable
fun Test()
{
    Row(
        modifier = Modifier.fillMaxWidth(1f).background(color = MaterialTheme.colorScheme.onSurface).padding(bottom = 15.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {

        val interactionSource = remember { MutableInteractionSource() }


            Button(onClick = { },
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    disabledContainerColor = Color.Transparent,
                    disabledContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
                modifier = Modifier.align(Alignment.CenterVertically).fillMaxWidth(1f).padding(70.dp, 3.dp, 70.dp, 3.dp).clickable(interactionSource = interactionSource,
                    indication = null,
                    onClick = {

                    }),


                ) { Text(text = "Testing"+"  ", fontSize = 18.sp, fontWeight = FontWeight.Medium) }


    }

}

@Composable
fun PagerScreen(onBoardingPage: OnBoardingPageContents,cloudSpendViewModel: CloudSpendViewModel) {
    // This is a plain local, not remembered, so any recomposition of this page creates a new
    // counter at zero and a new click lambda that captures it.
    var debugModeCount = 0
    val isDebugModeOpen = remember { mutableStateOf(false)}
    val scrollState = rememberScrollState()
    // The union of the cutout and system bar insets gives the start and end padding, which keeps
    // text out of a side cutout in landscape.
    val paddingValue = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    val startPadding = paddingValue.calculateStartPadding(LocalLayoutDirection.current)
    val endpaddingValue = WindowInsets.displayCutout.union(WindowInsets.systemBars).asPaddingValues()
    val endPadding = endpaddingValue.calculateEndPadding(LocalLayoutDirection.current)

    // Modifier order matters here. The inset padding sits outside the scroll, the 20dp padding
    // scrolls with the content, and the background is applied after both paddings, so it only
    // fills the inner area.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxSize(1f)
        .padding(start = startPadding, end = endPadding).verticalScroll(scrollState).padding(start = 20.dp, end = 20.dp, top = 20.dp).background(MaterialTheme.colorScheme.onSurface),)
    {
        // The title is also the hidden trigger for the domain dialog.
        Text(stringResource(onBoardingPage.title),
            color = colorResource(R.color.appColor),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(1f).padding(0.dp,20.dp,0.dp,0.dp).clickable(onClick = {
                // Five taps on the title open the base domain dialog
                debugModeCount++
                if(debugModeCount == 5)
                {
                    // The count resets after opening. Taps one to four do nothing, tap five opens
                    // the dialog, and the next five taps open it again.
                    isDebugModeOpen.value = true
                    debugModeCount =0
                }
            }))
        // minLines of 3 reserves three lines, so a shorter description does not pull the image up
        // on that page.
        Text(stringResource(onBoardingPage.description),
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 16.sp,fontWeight = FontWeight.Medium,
            lineHeight = 25.sp,modifier = Modifier.fillMaxWidth(1f).padding(horizontal = 40.dp).padding(top=20.dp) ,
            textAlign = TextAlign.Center,
            minLines = 3)

        // The image is chosen by the title resource id, not by page position. A title with no
        // match falls back to the first drawable.
        val drawable = when (onBoardingPage.title) {
            R.string.onboarding_first_title -> LocalAppResources.current.firstOnboardingDrawable
            R.string.onboarding_second_title -> LocalAppResources.current.secondOnboardingDrawable
            R.string.onboarding_third_title -> LocalAppResources.current.thirdOnboardingDrawable
            R.string.onboarding_fourth_title -> LocalAppResources.current.fourthOnboardingDrawable
            R.string.onboarding_fifth_title -> LocalAppResources.current.fifthOnboardingDrawable
            R.string.onboarding_sixth_title -> LocalAppResources.current.sixthOnboardingDrawable
            else -> LocalAppResources.current.firstOnboardingDrawable
        }

        // painterResource needs drawable to be a resource id, and LocalAppResources supplies one
        // for each title.
        Image(painter = painterResource(drawable), contentDescription = "Pager Image", alignment = Alignment.Center)

    }
    // The dialog is drawn outside the scrolling Column, so it does not depend on the scroll
    // position.
    if(isDebugModeOpen.value)
    {
        // The field starts from the baseDomain value at the moment the dialog opens; edits stay
        // local until Update Domain is pressed.
        val baseUrl = remember {
            mutableStateOf(baseDomain)
        }
        val focusRequester = remember {
            FocusRequester()
        }
        // Dismissing the dialog only closes it and leaves baseDomain unchanged.
        AlertDialog(onDismissRequest = { isDebugModeOpen.value = false}, text = { OutlinedTextField(value = baseUrl.value , onValueChange = {baseUrl.value = it},modifier = Modifier
            .fillMaxWidth(1f).focusRequester(focusRequester), label = { Text(text = "Base Domain") }, colors = TextFieldDefaults.colors(focusedTextColor = MaterialTheme.colorScheme.onPrimary)) }, confirmButton = {
            Button(onClick = {
                isDebugModeOpen.value = false
                if(baseUrl.value!="")
                {
                    // This runs only for non-empty text; an empty field closes the dialog without
                    // storing anything. Whitespace-only text is stored as typed.
                    setBaseDomain(baseUrl.value)
                    // initSSO runs again right after the new domain is stored.
                    cloudSpendViewModel.initSSO()
                }

            }, colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.appColor),
                contentColor = Color.White)
            ) { Text(text = "Update Domain") }
        })
        // The Unit key means focus is requested once each time the dialog enters composition,
        // which happens after the field has attached focusRequester.
        LaunchedEffect(key1 = Unit, block = {
            focusRequester.requestFocus()
        })
    }
}
