/*
 * Keeps prayer requests in a Firestore "peticiones" collection and mirrors them into a local
 * Room-style cache through PeticionDao. Reads try the cloud first and fall back to cached rows
 * when the query fails or returns nothing. Creation writes to the cloud and, if that fails, stores
 * the row as unsynchronized and queues SincronizacionWorker to run once a network connection is
 * available. Group ids are trimmed and upper-cased on both read and write so the two sides match.
 * Joining, updating and deleting go only to Firestore, and only the delete also touches the cache.
 */
package com.raldero.congregacion.repository

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.firestore.FirebaseFirestore
import com.raldero.congregacion.local.PeticionDao
import com.raldero.congregacion.local.PeticionEntity
import com.raldero.congregacion.local.SincronizacionWorker
import com.raldero.congregacion.model.Peticion
import kotlinx.coroutines.tasks.await
import java.util.UUID

class MuroRepository(private val context: Context, private val peticionDao: PeticionDao) {

    private val db = FirebaseFirestore.getInstance()

    // --- EXTENSIONES DE TRANSFORMACIÓN ---
    private fun Peticion.toEntity(sincronizado: Boolean) = PeticionEntity(
        idPeticion = idPeticion, idGrupo = idGrupo, idUsuario = idUsuario, nombreCreador = nombreCreador,
        motivoPor = motivoPor, categoria = categoria, descripcion = descripcion, fechaCreacion = fechaCreacion,
        contadorOrando = contadorOrando, estado = estado, testimonio = testimonio, sincronizado = sincronizado
    )

    private fun PeticionEntity.toModel() = Peticion(
        idPeticion = idPeticion, idGrupo = idGrupo, idUsuario = idUsuario, nombreCreador = nombreCreador,
        motivoPor = motivoPor, categoria = categoria, descripcion = descripcion, fechaCreacion = fechaCreacion,
        contadorOrando = contadorOrando, estado = estado, testimonio = testimonio
    )

    // --- CARGA INICIAL ---
    suspend fun obtenerPeticionesHibridas(idGrupo: String): List<Peticion> {
        // The cache is read before the try block so it is ready for both fallback paths. An
        // exception thrown here is not caught and reaches the caller.
        val peticionesLocales = peticionDao.obtenerPeticionesPorGrupo(idGrupo.trim().uppercase())

        return try {
            val grupoLimpio = idGrupo.trim().uppercase()
            val snapshot = db.collection("peticiones")
                .whereEqualTo("idGrupo", grupoLimpio)
                .get()
                .await()

            val peticionesRemotas = snapshot.toObjects(Peticion::class.java)
            // An empty cloud result is treated like a failure and the cached list is returned
            // instead. Only the remote list is sorted newest first, while the cached list keeps
            // whatever order the DAO gives.
            if (peticionesRemotas.isNotEmpty()) {
                // Rows fetched from the cloud are stored with sincronizado = true because they
                // already exist remotely.
                val paraCache = peticionesRemotas.map { it.toEntity(true) }
                peticionDao.guardarPeticiones(paraCache)
                peticionesRemotas.sortedByDescending { it.fechaCreacion }
            } else {
                peticionesLocales.map { it.toModel() }
            }
        } catch (e: Exception) {
            // Any exception, including one thrown while writing the cache, lands here and returns
            // the cached rows.
            Log.w("MURO_REPO", "Modo offline activado. Motivo: ${e.localizedMessage}")
            peticionesLocales.map { it.toModel() }
        }
    }

    // --- CREAR PETICIÓN (CON FALLBACK OFFLINE AUTOMÁTICO) ---
    suspend fun crearPeticion(
        idGrupo: String,
        idUsuario: String,
        nombre: String,
        motivoPor: String,
        categoria: String,
        descripcion: String
    ): Result<Unit> {
        // The id is normalized the same way as in the query, so " ab1" is saved as "AB1" and later
        // found by obtenerPeticionesHibridas(" ab1").
        val grupoFinal = idGrupo.trim().uppercase()
        // The random UUID serves as both the Firestore document id and the local key, so a later
        // upload by the worker targets the same document.
        val nuevoId = UUID.randomUUID().toString()

        val nuevaPeticion = Peticion(
            idPeticion = nuevoId,
            idGrupo = grupoFinal,
            idUsuario = idUsuario,
            nombreCreador = nombre,
            motivoPor = motivoPor.trim(),
            categoria = categoria.trim().uppercase(),
            descripcion = descripcion,
            fechaCreacion = System.currentTimeMillis(),
            contadorOrando = 0
        )

        try {
            // Intento Prioridad: Subir a la nube directamente
            db.collection("peticiones").document(nuevoId).set(nuevaPeticion).await()
            peticionDao.guardarPeticionIndividual(nuevaPeticion.toEntity(true))
        } catch (e: Exception) {
            Log.w("MURO_REPO", "Fallo de red. Encolando petición para subida automática de fondo.")

            // 1. Guardar localmente con estado PENDIENTE (sincronizado = false)
            peticionDao.guardarPeticionIndividual(nuevaPeticion.toEntity(false))

            // 2. DISPARAR AUTO-SINCRONIZACIÓN CON WORKMANAGER
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequest.Builder(SincronizacionWorker::class.java)
                .setConstraints(constraints)
                .build()

            // This uses plain enqueue rather than unique work, so each failed creation queues a
            // separate request.
            WorkManager.getInstance(context).enqueue(workRequest)
        }
        // Success is returned on both paths, because a request saved offline still counts as
        // created.
        return Result.success(Unit)
    }

    // --- GESTIÓN DE ENGAGEMENT ---
    suspend fun unirseAOracion(idPeticion: String): Result<Unit> {
        return try {
            val docRef = db.collection("peticiones").document(idPeticion)
            // Firestore reruns the transaction body when the document changes concurrently, so two
            // users joining at once each add one.
            db.runTransaction { transaccion ->
                val snapshot = transaccion.get(docRef)
                // A missing counter is read as 0, so the first join stores 1.
                val actual = snapshot.getLong("contadorOrando") ?: 0L
                transaccion.update(docRef, "contadorOrando", actual + 1)
            }.await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun actualizarPeticion(idPeticion: String, descripcion: String, estado: String, testimonio: String = ""): Result<Unit> {
        return try {
            // The call fails if the document does not exist. When testimonio is omitted, it is
            // overwritten with an empty string.
            db.collection("peticiones").document(idPeticion)
                .update(
                    "descripcion", descripcion,
                    "estado", estado,
                    "testimonio", testimonio
                ).await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun eliminarPeticion(idPeticion: String): Result<Unit> {
        return try {
            FirebaseFirestore.getInstance().collection("peticiones").document(idPeticion).delete().await()
            // The cached row is removed only after the remote delete succeeds. If the remote
            // delete fails, both copies remain.
            peticionDao.deleteById(idPeticion)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
