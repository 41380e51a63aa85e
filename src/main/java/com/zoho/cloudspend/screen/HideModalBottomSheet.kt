/*
 * Suspends until the given Material 3 sheet has finished hiding.
 */
package com.zoho.cloudspend.screen

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun hideModalBottomSheet(modalBottomSheetState: SheetState) {
    modalBottomSheetState.hide()
}
