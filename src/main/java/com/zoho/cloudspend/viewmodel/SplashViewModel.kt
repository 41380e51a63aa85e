/*
 * Chooses the app's first navigation route from the stored logged-in flag. On creation it collects
 * the repository's logged-in flow in viewModelScope and publishes either the Home or the
 * OnBoarding route through a StateFlow, so observers read a route string instead of the flag.
 */
package com.zoho.cloudspend.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zoho.cloudspend.CloudSpendApplication
import com.zoho.cloudspend.data.DataStoreRepository
import com.zoho.cloudspend.navigation.Screen
import com.zoho.cloudspend.network.OAuthUtil
import com.zoho.cloudspend.network.RemoteDataSource
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SplashViewModel @Inject constructor(
    private val repository: DataStoreRepository,
    private val remoteDataSource: RemoteDataSource,
    private val oAuthUtil: OAuthUtil,
) : ViewModel() {

    /**
     * Holds null until the flow first emits, so observers must treat null as "route not decided
     * yet".
     */
    private val _startDestination = MutableStateFlow<String?>(null)
    val startDestination: StateFlow<String?> = _startDestination

    val context = CloudSpendApplication.instance

    init {
            viewModelScope.launch {
                // Collection lasts as long as viewModelScope, so each later change of the flag
                // overwrites the route.
                repository.readLoggedInState().collect {
                    if (it) {
                        _startDestination.value = Screen.Home.route
                    } else {
                        _startDestination.value = Screen.OnBoarding.route
                    }
                }
            }
    }

}
