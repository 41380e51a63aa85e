/*
 * Preview-style composables for the radio group. One shows a single "Dark Theme" item marked as
 * selected inside a 256dp surface. Two others show the full radioItems list with a selection held
 * locally, which updates when an option is clicked.
 */
package com.zoho.cloudspend.ui

import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// RadioGroup.kt lambdas

internal val DarkThemeRadioItem: @Composable () -> Unit = {
    RadioGroupItem(
        option = ButtonItem(id = 1, item = "Dark Theme"),
        selected = true,
        null
    )
}

/**
 * DarkThemeRadioItem is passed straight in as the surface content, so its selected flag stays
 * fixed at true.
 */
internal val RadioGroupSurface: @Composable () -> Unit = {
    Surface(modifier = Modifier.width(256.dp), content = DarkThemeRadioItem)
}

/**
 * The selection lives in remembered state, so each click recomposes the options with the new
 * value, and the state resets when this leaves composition.
 */
internal val RadioGroupWithSelection: @Composable () -> Unit = {
    var selected by remember {
        // The value 2 is selected before any click.
        mutableStateOf<Int>(
            2
        )
    }
    Surface(modifier = Modifier.width(256.dp)) {
        // onRadioClicked writes the clicked value back into selected, which links the options to
        // this state.
        RadioGroupOptions(
            items = radioItems,
            selected = selected,
            onRadioClicked = { item -> selected = item }
        )
    }
}

/**
 * This has the same structure and starting value as RadioGroupWithSelection but keeps its own
 * separate state.
 */
internal val RadioGroupWithSelectionAlt: @Composable () -> Unit = {
    var selected by remember {
        mutableStateOf<Int>(
            2
        )
    }
    Surface(modifier = Modifier.width(256.dp)) {
        RadioGroupOptions(
            items = radioItems,
            selected = selected,
            onRadioClicked = { item -> selected = item }
        )
    }
}
