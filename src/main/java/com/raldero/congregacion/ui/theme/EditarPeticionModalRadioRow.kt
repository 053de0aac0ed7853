/*
 * Draws one option of a single-choice group as a radio button and an emoji-prefixed label, both
 * bound to the shared estadoSeleccionado state. Rows that share that state form one group. A click
 * writes this row's est, and every row whose est differs then reads as unselected.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class EditarPeticionModalRadioRow(private val est: String, private val emoji: String, private val estadoSeleccionado: MutableState<String>) {
    @Composable
    operator fun invoke() {
                        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // The click lambda is keyed on est, so it is rebuilt if this row's
                            // option changes.
                            RadioButton(selected = estadoSeleccionado.value == est, onClick = remember(est) { { estadoSeleccionado.value = est } })
                            // For example, if est is "A" and the state holds "A", the radio is
                            // checked and the label is bold. Any other state value leaves both
                            // off.
                            Text("$emoji $est", fontWeight = if (estadoSeleccionado.value == est) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.bodyLarge)
                        }
    }
}
