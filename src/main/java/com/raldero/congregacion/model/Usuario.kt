package com.raldero.congregacion.model

/**
 * Defaults give a no-argument constructor; users start as miembro, estado pendiente.
 */
data class Usuario(
    val idUsuario: String = "",
    val nombreCompleto: String = "",
    val correo: String = "",
    val idGrupo: String = "",   // Referencia al grupo al que pertenece
    val rol: String = "miembro",
    val estado: String = "pendiente"
)
