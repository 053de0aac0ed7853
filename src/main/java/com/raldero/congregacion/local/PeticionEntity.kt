/*
 * Holds one locally stored petition; rows with sincronizado false are the ones the background
 * worker later uploads.
 */
package com.raldero.congregacion.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * idPeticion is the key, so REPLACE inserts overwrite rows.
 */
@Entity(tableName = "peticiones_guardadas")
data class PeticionEntity(
    @PrimaryKey val idPeticion: String,
    val idGrupo: String,
    val idUsuario: String,
    val nombreCreador: String,
    val motivoPor: String,
    val categoria: String,
    val descripcion: String,
    val fechaCreacion: Long,
    val contadorOrando: Int,
    val estado: String,
    val testimonio: String,
    val sincronizado: Boolean = true
)
