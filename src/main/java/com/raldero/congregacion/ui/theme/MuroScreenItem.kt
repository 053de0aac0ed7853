/*
 * Renders one row of a lazy list: it picks the petition at the given index, builds remembered
 * support and edit actions, and passes them to TarjetaPeticion.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.MuroViewModel

internal class MuroScreenItem(
    private val items: List<Peticion>,
    private val usuario: Usuario,
    private val muroViewModel: MuroViewModel,
    private val peticionAActualizar: MutableState<Peticion?>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the lookup throws IndexOutOfBoundsException.
        val peticion = items[index]
        val onApoyar = remember(muroViewModel, peticion, usuario) {
            ApoyarOracionAction(muroViewModel, peticion, usuario)
        }
        // Keyed only on peticion; the action writes this petition into peticionAActualizar, which
        // opens the edit modal in MuroScreenContent.
        val onSeleccionar = remember(peticion) {
            ActualizarPeticionAction(peticion, peticionAActualizar)
        }

        TarjetaPeticion(
            peticion = peticion,
            usuarioActual = usuario,
            onApoyarClick = onApoyar,
            onEditarClick = onSeleccionar,
        )
    }
}
