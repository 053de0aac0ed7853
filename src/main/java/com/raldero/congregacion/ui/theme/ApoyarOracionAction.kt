/*
 * When invoked, asks the view model to record prayer support, passing only the captured petition's
 * id together with the captured user.
 */
package com.raldero.congregacion.ui.theme

import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.MuroViewModel

internal class ApoyarOracionAction(
    private val muroViewModel: MuroViewModel,
    private val peticion: Peticion,
    private val usuario: Usuario,
) : () -> Unit {
    override fun invoke() {
        muroViewModel.apoyarOracion(peticion.idPeticion, usuario)
    }
}
