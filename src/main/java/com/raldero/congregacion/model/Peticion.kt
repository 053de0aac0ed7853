/*
 * Immutable request record tied to a group and a user; every field has a default, so it can be
 * built with no arguments.
 */
package com.raldero.congregacion.model

/**
 * Unset fields read as empty strings or zero, never null, and estado starts as ACTIVA.
 */
data class Peticion(
    val idPeticion:    String = "",
    val idGrupo:       String = "",     // ID del grupo
    val idUsuario:     String = "",
    val nombreCreador: String = "",
    val motivoPor:     String = "",
    val categoria:     String = "",
    val descripcion:   String = "",
    val fechaCreacion: Long   = 0L,
    val contadorOrando: Int   = 0,
    val estado:        String = "ACTIVA",
    val testimonio:    String = ""
)
