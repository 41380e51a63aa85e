package com.zoho.cloudspend.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.zoho.cloudspend.R

/**
 * One choice of a radio group: id is the value reported when it is picked, item the label shown.
 */
data class ButtonItem(val id: Int, val item: String)

/**
 * Sample theme choices for the lambdas in RadioGroupComposableLambdas.kt; ids follow the AppTheme
 * ordinals (2 is the system default).
 */
internal val radioItems = listOf(
    ButtonItem(id = 0, item = "Light Theme"),
    ButtonItem(id = 1, item = "Dark Theme"),
    ButtonItem(id = 2, item = "System Default")
)

/**
 * A radio button with its label. With a null onClick the row is not clickable.
 */
@Composable
fun RadioGroupItem(option: ButtonItem, selected: Boolean, onClick: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected, enabled = onClick != null, onClick = { onClick?.invoke() })
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = selected,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(selectedColor = colorResource(R.color.appColor))
        )
        Text(
            text = option.item,
            modifier = Modifier.padding(start = 8.dp),
            color = MaterialTheme.colorScheme.onPrimary
        )
    }
}

/**
 * The items as one radio group; the item whose id equals selected is checked and a tap reports
 * the tapped item's id.
 */
@Composable
fun RadioGroupOptions(items: List<ButtonItem>, selected: Int, onRadioClicked: (Int) -> Unit) {
    Column {
        items.forEach { option ->
            RadioGroupItem(option, option.id == selected) { onRadioClicked(option.id) }
        }
    }
}
