package com.raldero.congregacion.viewmodel

import com.raldero.congregacion.model.Peticion

// Secuencia de Estados Remitidos por el ViewModel
sealed class EstadoMuro {
    object Cargando : EstadoMuro()
    /**
     * Vacio is a separate state from an Exito holding an empty list.
     */
    data class Exito(val lista: List<Peticion>) : EstadoMuro()
    object Vacio : EstadoMuro()
    data class Error(val mensaje: String) : EstadoMuro()
}
