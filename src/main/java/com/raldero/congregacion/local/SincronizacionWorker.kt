/*
 * Uploads locally stored petitions still marked unsynced to the Firestore peticiones collection,
 * one at a time, and rewrites each uploaded row with sincronizado true. The loop stops at the
 * first failure and asks WorkManager to retry; rows uploaded before it stay marked, so a retry
 * only resends the rest.
 */
package com.raldero.congregacion.local

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.firestore.FirebaseFirestore
import com.raldero.congregacion.model.Peticion
import kotlinx.coroutines.tasks.await

class SincronizacionWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val dao = AppDatabase.obtenerBaseDatos(applicationContext).peticionDao()
        val firestore = FirebaseFirestore.getInstance()

        val pendientes = dao.obtenerPeticionesPendientes()
        // No pending rows means success without contacting Firestore.
        if (pendientes.isEmpty()) return Result.success()

        return try {
            for (entity in pendientes) {
                // The document id is idPeticion, so re-uploading the same row overwrites it rather
                // than duplicating it.
                val p = Peticion(
                    entity.idPeticion, entity.idGrupo, entity.idUsuario,
                    entity.nombreCreador, entity.motivoPor, entity.categoria,
                    entity.descripcion, entity.fechaCreacion, entity.contadorOrando,
                    entity.estado, entity.testimonio
                )
                
                // Intentamos subir la petición a Firestore.
                firestore.collection("peticiones").document(p.idPeticion).set(p).await()
                
                // Si tuvo éxito, lo marcamos como sincronizado en Room local
                dao.guardarPeticionIndividual(entity.copy(sincronizado = true))
            }

            Result.success()
        } catch (e: Exception) {
            Log.e("WORKER_SYNC", "Fallo en la sincronización de fondo: ${e.localizedMessage}")
            // Any upload or local write failure ends this run.
            Result.retry() // Reintenta automáticamente más tarde
        }
    }
}
