/*
 * Builds the main screen: a top bar, a bottom tab bar, and one WebView that shows the web page for
 * the chosen tab, with overlay menus drawn on top. Tapping a tab changes selectedScreen and loads
 * the matching URL from getUrlForRoute into the one WebView, which is held in a MutableState. The
 * web view's clients and its JavaScript bridge get the same state holders (loading, title, web
 * view), so page events can change the Compose UI. Which tabs appear, and whether the floating add
 * menu is drawn, depend on isReadOnly() and isFreeUser(). Loader, offline, error and menu overlays
 * follow remembered flags, and Back walks the WebView history before sending the task to the
 * background.
 */
package com.zoho.cloudspend.screen

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomAppBar
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.FabPosition
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.isDebugInspectorInfoEnabled
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.R
import com.zoho.cloudspend.navigation.BottomBarScreen
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.ui.ErrorComposable
import com.zoho.cloudspend.ui.LoaderComposable
import com.zoho.cloudspend.ui.NoInternetStateComposable
import com.zoho.cloudspend.util.AppticsEventsClass
import com.zoho.cloudspend.util.baseDomain
import com.zoho.cloudspend.util.isConnectedToInternet
import com.zoho.cloudspend.util.isFreeUser
import com.zoho.cloudspend.util.isReadOnly
import com.zoho.cloudspend.util.showToast
import com.zoho.cloudspend.util.WebViewSecurity
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel
import kotlinx.coroutines.launch

/**
 * Draws the whole shell and keeps its state in remembered values. The state is the live WebView,
 * the expanded or collapsed state of the two menus, the selected tab and the tab to return to when
 * the More menu closes. startDestination only picks the first tab. Later tab changes load URLs
 * into the existing WebView, not through navController, which is used only for the notification,
 * settings and menu targets.
 */
@Composable
fun BaseScreen(navController: NavHostController, startDestination: String, cloudSpendViewModel:CloudSpendViewModel = hiltViewModel()) {
    // This is in the composable body, so it runs on every recomposition of BaseScreen, not only
    // the first time.
    cloudSpendViewModel.initSSO()
    // Filled by the AndroidView factory and update callbacks. It stays null until the view is
    // first created, so every use below goes through a null check.
    val webView: MutableState<WebView?> = remember { mutableStateOf(null) }
    // Expanded state of the floating add menu. While it is Expanded, bottom tab taps leave the
    // selection unchanged.
    val multifab = remember { mutableStateOf(MultiFloatingState.Collapsed) }
    // Expanded state of the More menu overlay. Closing it by any path must let the selection fall
    // back to previousScreen (see the check at the top of each bottom bar).
    val moreFab = remember { mutableStateOf(MoreFloatingState.Collapsed) }
    // The four entries of the floating add menu, each a localized label paired with a string key
    // handed to MultiFloatingButton.
    val items = listOf(
        MenuFabItem(
            stringResource(R.string.integrate_account), "integrate_account"
        ),
        MenuFabItem(
            stringResource(R.string.configure_cost_centers), "configure_business_unit"),
        MenuFabItem(
            stringResource(R.string.configure_budget),"configure_checks"
        ),
        MenuFabItem(
            stringResource(R.string.configure_anomaly), "configure_anomaly"
        ),
    )

    // Full users get five slots with Add in the middle, where the docked button sits. Others get
    // four slots, with BusinessUnits in place of Bu. All the index lookups below depend on this
    // order.
    val bottomScreens = if (!isReadOnly() && !isFreeUser()){
        listOf(
            BottomBarScreen.Accounts,
            BottomBarScreen.Bu,
            BottomBarScreen.Add,
            BottomBarScreen.Checks,
            BottomBarScreen.More
        )
    } else {
        // No Add slot here, so Checks sits at index 2 and More at index 3, one lower than in the
        // five-slot list.
        listOf(
            BottomBarScreen.Accounts,
            BottomBarScreen.BusinessUnits,
            BottomBarScreen.Checks,
            BottomBarScreen.More
        )
    }
    // Maps the starting route to a slot by index. Any route that is not Accounts, a business-unit
    // route or Checks falls through to the More slot.
    val startScreen = when (startDestination) {
        // Index 0 is Accounts in both lists.
        BottomBarScreen.Accounts.route -> bottomScreens[0]
        // Both business-unit routes go to index 1, which holds Bu in the full list and
        // BusinessUnits in the other. The slot therefore follows the user's list, not the route
        // that was passed in.
        BottomBarScreen.BusinessUnits.route, BottomBarScreen.Bu.route -> bottomScreens[1]
        else -> if (!isReadOnly() && !isFreeUser()){
            // For example, a full user starting on Checks gets bottomScreens[3], because Add
            // occupies index 2. Any other route gets index 4, which is More.
            if(startDestination == BottomBarScreen.Checks.route) bottomScreens[3] else bottomScreens[4]
        } else {
            // In the four-slot list the same routes shift down by one: Checks is index 2,
            // otherwise More at index 3.
            if (startDestination == BottomBarScreen.Checks.route) bottomScreens[2] else bottomScreens[3]
        }

    }
    // startScreen is recomputed on each recomposition, but remember keeps only its first value.
    // The selection then changes only through the tab handlers below.
    val selectedScreen = remember {
        mutableStateOf(startScreen)
    }

    // Remembers the tab that was shown before More was opened, so closing the More menu can
    // restore the highlight and the top bar title.
    val previousScreen = remember { mutableStateOf(selectedScreen.value) }

    // The top bar title shows the selected screen's route string, not its localized title
    // resource.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(selectedScreen.value.route,color = MaterialTheme.colors.onPrimary) },
                backgroundColor = MaterialTheme.colors.surface,
                actions = {
                    IconButton(onClick = { AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Notification_Tapped);navController.navigate(Screen.Notifications.route) }) {
                        // Each action logs an analytics event before it navigates, so the event is
                        // sent even if navigation does not happen.
                        BaseScreenComposableLambdas.NotificationsIcon()
                    }
                    IconButton(onClick = { AppticsEventsClass.sendEventToApptics(AppticsEventsClass.Settings_Tapped);navController.navigate(Screen.Settings.route) }) {
                        // Settings works the same way: the event is logged first, then the
                        // Settings route is opened on the outer navController.
                        BaseScreenComposableLambdas.SettingsIcon()
                    }
                },
            )
        },
        bottomBar = {
            if (!isReadOnly() && !isFreeUser()) {
                // The circle cutout leaves room for the docked centre button, which is docked only
                // for this full-user layout.
                BottomAppBar(backgroundColor = MaterialTheme.colors.surface, cutoutShape = CircleShape) {
                    // Every item is given fillMaxSize so the slots share the width evenly with the
                    // disabled placeholder.
                    BottomNavigation(
                        backgroundColor = MaterialTheme.colors.surface
                    ) {
                        // The More overlay can be closed by tapping its backdrop or through
                        // MoreMenuRow, and both only collapse moreFab. This check runs during
                        // composition and puts the earlier tab back, so More does not stay
                        // highlighted after its menu closes.
                        if (selectedScreen.value.route == "More" && moreFab.value == MoreFloatingState.Collapsed) {
                            selectedScreen.value = previousScreen.value
                        }
                        // The Add entry is found by comparing its localized title with the
                        // tabview_add string, not by identity. Renaming either string moves the
                        // Add entry into the normal tab branch.
                        bottomScreens.forEach { screen ->
                            if ((stringResource(screen.title)) != CloudSpendApplication.instance.getString(
                                    R.string.tabview_add
                                )
                            ) {
                                // A normal tab. It is highlighted when it equals selectedScreen,
                                // which is compared by equality on the BottomBarScreen value.
                                BottomNavigationItem(
                                    selected = selectedScreen.value == screen,
                                    onClick = {
                                        if (screen.route == "More" && moreFab.value == MoreFloatingState.Collapsed) {
                                            // Saved only when More is about to open. A second tap
                                            // on More, which closes it, must not overwrite the tab
                                            // to return to.
                                            previousScreen.value = selectedScreen.value
                                        }
                                        if (multifab.value != MultiFloatingState.Expanded) {
                                                // While the floating add menu is expanded, every tab
                                                // tap is ignored apart from the previousScreen
                                                // bookkeeping above.
                                                if (screen.route != "More") {
                                                    // Switching to a real tab also closes an open More
                                                    // menu, so the two never show at once.
                                                    moreFab.value = MoreFloatingState.Collapsed
                                                    selectedScreen.value = screen
                                                    // Clears the back list before the new tab's page
                                                    // loads, so Back mostly stays within the current
                                                    // tab's pages.
                                                    webView.value?.clearHistory()
                                                    // Reads selectedScreen right after setting it, so
                                                    // the URL matches the tapped tab. If the WebView has
                                                    // not been created yet, nothing loads here.
                                                    webView.value?.loadUrl(getUrlForRoute(selectedScreen.value.route))
                                                } else {
                                                    // More acts as a toggle. When it is open, the tap
                                                    // closes it and puts back previousScreen. When it is
                                                    // closed, the tap logs the event, opens it and
                                                    // highlights More.
                                                    selectedScreen.value = if (moreFab.value == MoreFloatingState.Expanded) {
                                                        moreFab.value = MoreFloatingState.Collapsed
                                                        previousScreen.value
                                                    } else {
                                                        AppticsEventsClass.sendEventToApptics(AppticsEventsClass.More_Tapped)
                                                        moreFab.value = MoreFloatingState.Expanded
                                                        screen
                                                    }
                                                }
                                        }
                                    },
                                    icon = {
                                        Icon(
                                            painter = painterResource(id = screen.icon),
                                            contentDescription = stringResource(screen.title),
                                        )
                                    },
                                    modifier = Modifier.fillMaxSize(),
                                    label = {
                                        Text(
                                            text = stringResource(screen.title),
                                            fontSize = 9.sp,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1,
                                        )
                                    },
                                    alwaysShowLabel = true,
                                    selectedContentColor = colorResource(R.color.appColor),
                                    unselectedContentColor = MaterialTheme.colors.onPrimary.copy(alpha = 0.5f)
                                )
                            } else {
                                // A disabled, never-selected placeholder in the Add slot. It keeps
                                // the four real tabs spaced around the docked centre button.
                                BottomNavigationItem(
                                    selected = false,
                                    icon = BaseScreenComposableLambdas.AddSlotIcon,
                                    label = BaseScreenComposableLambdas.AddSlotLabel,
                                onClick = {},
                                enabled = false
                                )
                            }
                        }
                    }
                }
            }else {
                // The restricted bar has no cutout and the centre button is not docked, but the
                // same selection rules apply.
                BottomAppBar(backgroundColor = MaterialTheme.colors.surface) {
                    BottomNavigation(
                        backgroundColor = MaterialTheme.colors.surface
                    ) {
                        // Same restore step as in the full bar: a closed More menu gives the
                        // highlight back to previousScreen.
                        if (selectedScreen.value.route == "More" && moreFab.value == MoreFloatingState.Collapsed) {
                            selectedScreen.value = previousScreen.value
                        }
                        // Same loop as the full bar, except that tab taps here do not clear the
                        // WebView history.
                        bottomScreens.forEach { screen ->
                            if (stringResource(screen.title) != CloudSpendApplication.instance.getString(
                                    R.string.tabview_add
                                )
                            ) {
                                // A tab in the restricted bar. Selection and More toggling match
                                // the full bar.
                                BottomNavigationItem(
                                    selected = selectedScreen.value == screen,
                                    onClick = {
                                        if (screen.route == "More" && moreFab.value == MoreFloatingState.Collapsed) {
                                            // Saved only when More is about to open, as in the
                                            // full bar.
                                            previousScreen.value = selectedScreen.value
                                        }
                                        if (multifab.value != MultiFloatingState.Expanded) {
                                            // Switching to a real tab closes More, but the page
                                            // load happens in the separate step below instead of
                                            // here.
                                            if (screen.route != "More") {
                                                moreFab.value = MoreFloatingState.Collapsed
                                                selectedScreen.value = screen
                                            } else {
                                                // Same More toggle as the full bar: close and
                                                // restore previousScreen, or log the event, open the
                                                // menu and highlight More.
                                                selectedScreen.value = if (moreFab.value == MoreFloatingState.Expanded) {
                                                    moreFab.value = MoreFloatingState.Collapsed
                                                    previousScreen.value
                                                } else {
                                                    AppticsEventsClass.sendEventToApptics(AppticsEventsClass.More_Tapped)
                                                    moreFab.value = MoreFloatingState.Expanded
                                                    screen
                                                }
                                            }
                                        }
                                        if (screen.route != "More"){
                                            // Taps on More load nothing; any other tap loads the
                                            // URL for the current selection. History is not
                                            // cleared first, so Back can return to pages from
                                            // earlier tabs.
                                            val url = getUrlForRoute(selectedScreen.value.route)
                                            webView.value?.loadUrl(url)
                                        }
                                    },
                                    icon = {
                                        Icon(
                                            painter = painterResource(id = screen.icon),
                                            contentDescription = stringResource(screen.title),
                                        )
                                    },
                                    modifier = Modifier.fillMaxSize(),
                                    label = {
                                        Text(
                                            text = stringResource(screen.title),
                                            fontSize = 9.sp,
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1,
                                        )
                                    },
                                    alwaysShowLabel = true,
                                    selectedContentColor = colorResource(R.color.appColor),
                                    unselectedContentColor = MaterialTheme.colors.onPrimary.copy(alpha = 0.5f)
                                )
                            } else {
                                // Placeholder for an Add slot. The restricted list has no Add
                                // entry, so it appears only if some other title matches
                                // tabview_add.
                                BottomNavigationItem(
                                    selected = false,
                                    icon = BaseScreenComposableLambdas.OtherAddSlotIcon,
                                    label = BaseScreenComposableLambdas.OtherAddSlotLabel,
                                    onClick = {},
                                    enabled = false
                                )
                            }
                        }
                    }
                }
            }
        },
        floatingActionButton = BaseScreenComposableLambdas.AddButton,
        floatingActionButtonPosition = FabPosition.Center,
        isFloatingActionButtonDocked = !isReadOnly() && !isFreeUser(),
    ){
        // Shared with the WebView client and the JS bridge so their work follows this
        // composition's lifetime. It is cancelled when BaseScreen leaves composition.
        val scope = rememberCoroutineScope()
        // Starts true so the loader covers the WebView until page loading finishes. Of the holders
        // set up here, only WebViewJSInterface is given this flag.
        val isLoading = remember { mutableStateOf(true) }
        val isNotInternet  = remember { mutableStateOf(false) }
        val isLightMode = MaterialTheme.colors.isLight
        // The cast fails if LocalActivity gives null, as it can outside an Activity.
        val activity = LocalActivity.current as Activity
        // Empty means no title strip. The WebView client and the JS bridge receive this holder and
        // can set it.
        val title: MutableState<String> = remember { mutableStateOf("") }
        // Passed only to CustomWebViewClient, which can use it to tell the first page load from
        // later ones.
        val isPageLoadedOnce = remember {
            mutableStateOf(false)
        }
        // While loading, the loader box is drawn and the WebView is hidden. Something outside this
        // function, which holds the same webView state, has to make it visible again.
        if (isLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .size(100.dp)
                    .background(MaterialTheme.colors.background, RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    LoaderComposable()
                }
            }
            // Setting visibility here is a side effect that runs during composition, each time a
            // recomposition finds isLoading true.
            webView.value?.visibility = View.GONE
        }
        // Connectivity is checked again on every recomposition, so any state change here (for
        // example isLoading) rechecks the network.
        isNotInternet.value = (!isConnectedToInternet(activity))
        if (isNotInternet.value) {
            // Retry only sets isLoading to true. The recomposition that follows checks the
            // connection again and builds the WebView branch if it is back online.
            NoInternetStateComposable {
                if (isConnectedToInternet(activity)) {
                    isLoading.value = true
                } else {
                    showToast(
                        activity,
                        activity.getString(R.string.no_internet)
                    )
                }
            }
            // Clears the loader so only the offline view shows. This write during composition
            // causes one more recomposition.
            isLoading.value = false
        }else{
            // Remembered inside the online branch, so it resets to false whenever the screen goes
            // offline and back.
            val isError = remember { mutableStateOf(false) }
            // The scaffold padding keeps the title strip and WebView clear of the top and bottom
            // bars.
            Column(
                modifier = Modifier.padding(it),
                horizontalAlignment = Alignment.Start,
            ){
                // The title strip appears only after the WebView client or bridge sets a non-empty
                // title.
                if (title.value != ""){
                    Text(
                        text = title.value,
                        modifier = Modifier
                            .background(MaterialTheme.colors.onSurface)
                            .fillMaxWidth()
                            .padding(
                                start = 14.dp,
                                end = 14.dp,
                                top = 10.dp,
                                bottom = 10.dp
                            ),
                        color = MaterialTheme.colors.onPrimary,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // update runs after creation and on recomposition, so webView keeps pointing at
                // the view that is currently attached.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    update = {
                        webView.value = it
                    },
                    // A web view leaving composition, as when the device goes offline, is destroyed.
                    onRelease = { it.destroy() },
                    factory = { context ->
                        // Creates view
                        val view = WebView(context).also {
                            // The view is stored at once so the settings calls below and the
                            // client, which gets webView.value!!, see a non-null value.
                            webView.value = it
                            // Starts hidden, matching the loader that is shown while isLoading is
                            // true.
                            webView.value?.visibility = View.GONE
                            webView.value?.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // This sets Compose's global flag for collecting inspector info; it is
                            // not a WebView setting.
                            isDebugInspectorInfoEnabled = true
                            webView.value?.settings?.allowContentAccess = true
                            // JavaScript and DOM storage are turned on before any page is loaded.
                            webView.value?.settings?.javaScriptEnabled = true
                            webView.value?.settings?.domStorageEnabled = true
                            // The client gets the start screen, the title and error holders, the
                            // coroutine scope and the light or dark theme, so page events can
                            // update this screen.
                            val customWebViewClient =
                                CustomWebViewClient(activity, isPageLoadedOnce, isError, startScreen, webView.value!!, title, webView, scope, isLightMode)
                            val customWebChromeClient = CustomWebChromeClient()
                            // The first load uses the current selection. Later loads come from the
                            // tab handlers, and those skip the load when the WebView has not been
                            // created yet.
                            val url = getUrlForRoute(selectedScreen.value.route)
                            // Loads inside a coroutine on the remembered scope, so the factory
                            // returns right away and the call is cancelled if the screen leaves
                            // composition.
                            scope.launch { loadUrlWithAuthorization(it, url, cloudSpendViewModel) }
                            // The Android bridge is added only when WebViewSecurity allows it for
                            // baseDomain. Without it, the page cannot reach the view model or the
                            // isLoading flag through the bridge.
                            if (WebViewSecurity.canExposeBridge(baseDomain)) {
                                webView.value?.addJavascriptInterface(
                                    WebViewJSInterface(
                                        cloudSpendViewModel, startScreen, scope, isLoading, webView, title, isLightMode
                                    ),
                                    "Android"
                                )
                            }
                            // Hidden again just before the clients are attached.
                            webView.value?.visibility = View.GONE
                            webView.value?.webViewClient = customWebViewClient
                            webView.value?.webChromeClient = customWebChromeClient
                        }
                        view
                    }
                )
                // The error view is drawn after the AndroidView in the same column, below the
                // WebView. Its retry sets isLoading to true only when a connection is present, and
                // otherwise shows a toast.
                if (isError.value) {
                    ErrorComposable {
                        if (isConnectedToInternet(activity)) {
                            isLoading.value = true
                        } else {
                            showToast(
                                activity,
                                activity.getString(R.string.no_internet)
                            )
                        }
                    }
                }
            }

        }
        // A dimmed, full-size overlay inside the scaffold padding. Tapping it collapses the More
        // menu, and the bottom bar check then puts back the earlier tab.
        if (moreFab.value == MoreFloatingState.Expanded) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(it)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .clickable { moreFab.value = MoreFloatingState.Collapsed },
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start,

            ) {
                // MoreMenuRow reports its new state through this callback, which writes moreFab
                // directly.
                MoreMenuRow(navController) { moreFab.value = it }
            }
        }
        // The floating add menu is drawn only for full users, with zIndex 1 so it sits above the
        // WebView.
        if (!isReadOnly() && !isFreeUser()) {
            // When collapsed, the row has no background and no click handler, so touches outside
            // the button reach the content below.
            if (multifab.value == MultiFloatingState.Collapsed){
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(28.dp)
                        .zIndex(1f),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    MultiFloatingButton(
                        mainNavController = navController,
                        multiFloatingState = multifab.value,
                        onMultiFloatingStateChange = { multifab.value = it },
                        items = items
                    )
                }
            }else{
                // When expanded, the row dims the screen and closes the menu on a tap outside. It
                // keeps the same MultiFloatingButton, so the button stays in place.
                Row(
                    modifier = Modifier
                        .background(Color.Black.copy(alpha = 0.6f))
                        .fillMaxSize()
                        .padding(28.dp)
                        .zIndex(1f)
                        .clickable { multifab.value = MultiFloatingState.Collapsed },
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    MultiFloatingButton(
                        mainNavController = navController,
                        multiFloatingState = multifab.value,
                        onMultiFloatingStateChange = { multifab.value = it },
                        items = items
                    )
                }
            }
        }
        // Back first moves through the WebView's history. With no history, or no WebView yet, it
        // moves the task to the background instead of finishing the activity.
        BackHandler(onBack = {
            if (webView.value != null) {
                if (webView.value!!.canGoBack()) {
                    webView.value?.goBack()
                } else activity.moveTaskToBack(true)
            } else activity.moveTaskToBack(true)
        })
    }
}
/**
 * Builds a page URL from a route string by appending a path resource to baseDomain. For example,
 * "Checks" gives baseDomain plus the budgets_dashboard string. Only the three exact strings shown
 * match; any other route, including "More", gives baseDomain alone.
 */
fun getUrlForRoute(route: String): String {
    // Uses the application context, so it can be called outside composition, such as from click
    // handlers.
    val context = CloudSpendApplication.instance
    return when (route) {
        "Accounts" -> baseDomain+context.getString(R.string.accounts_dashboard)
        "Business Units" -> baseDomain+context.getString(R.string.bu_dashboard)
        "Checks" -> baseDomain+context.getString(R.string.budgets_dashboard)
        else -> baseDomain
    }
}
