/*
 * Renders a "Cancelar" text button whose click sets the caller-owned mostrarConfirmacion state to
 * false.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class EditarPeticionModalCancelButton(private val mostrarConfirmacion: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
                    // The remembered lambda has no keys, so recompositions reuse one click
                    // handler.
                    TextButton(onClick = remember { { mostrarConfirmacion.value = false } }) { Text("Cancelar") }
    }
}
