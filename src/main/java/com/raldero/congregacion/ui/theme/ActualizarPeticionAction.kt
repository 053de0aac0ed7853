/*
 * When invoked, writes the captured petition into the shared mutable state, so anything observing
 * that state sees it.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.runtime.MutableState
import com.raldero.congregacion.model.Peticion

internal class ActualizarPeticionAction(
    private val peticion: Peticion,
    private val peticionAActualizar: MutableState<Peticion?>,
) : () -> Unit {
    override fun invoke() {
        peticionAActualizar.value = peticion
    }
}
