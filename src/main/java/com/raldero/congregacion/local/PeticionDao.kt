package com.raldero.congregacion.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Data Access Object (DAO): define cómo se leen y escriben los datos en la base de datos local.
 */
@Dao
interface PeticionDao {

    // 📥 Obtiene todas las peticiones guardadas localmente de un grupo específico
    @Query("SELECT * FROM peticiones_guardadas WHERE idGrupo = :idGrupo")
    suspend fun obtenerPeticionesPorGrupo(idGrupo: String): List<PeticionEntity>

    // 📤 Inserta o actualiza una lista de peticiones en la base de datos local
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardarPeticiones(peticiones: List<PeticionEntity>)

    // 🗑️ Limpia los datos locales para refrescar completamente
    @Query("DELETE FROM peticiones_guardadas")
    suspend fun limpiarCache()

    /**
     * REPLACE on the idPeticion key lets the worker rewrite a row with sincronizado set to true
     * after uploading it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun guardarPeticionIndividual(peticion: PeticionEntity)

    /**
     * Room stores Boolean as INTEGER, so 0 picks the rows still waiting to be uploaded.
     */
    @Query("SELECT * FROM peticiones_guardadas WHERE sincronizado = 0")
    suspend fun obtenerPeticionesPendientes(): List<PeticionEntity>

    /**
     * This does nothing when no row has that id.
     */
    @Query("DELETE FROM peticiones_guardadas WHERE idPeticion = :idPeticion")
    suspend fun deleteById(idPeticion: String)
}
