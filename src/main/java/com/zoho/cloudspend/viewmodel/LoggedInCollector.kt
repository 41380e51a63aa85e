package com.zoho.cloudspend.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/** Collector that passes each logged-in value on to the model. */
internal class LoggedInCollector(private val model: CloudSpendViewModel) : FlowCollector<Boolean> {
    /**
     * Overwrites model.isLoggedIn on every emission, so the latest value wins.
     */
    override suspend fun emit(value: Boolean) {
        model.isLoggedIn = value
    }
}
