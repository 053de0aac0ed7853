/*
 * Renders a red "Eliminar" text button whose click runs onEliminar and then onDismiss, in that
 * order.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

class EditarPeticionModalDeleteButton(private val onEliminar: () -> Unit, private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
                        // Keying remember on both callbacks rebuilds the click lambda whenever
                        // either one changes.
                        TextButton(onClick = remember(onEliminar, onDismiss) { { onEliminar(); onDismiss() } }, colors = ButtonDefaults.textButtonColors(contentColor = Color.Red)) { Text("Eliminar") }
    }
}
