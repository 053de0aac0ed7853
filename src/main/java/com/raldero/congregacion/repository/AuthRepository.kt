package com.raldero.congregacion.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.raldero.congregacion.model.Usuario
import kotlinx.coroutines.tasks.await

class AuthRepository(context: Context) {

    private val auth = FirebaseAuth.getInstance()
    private val db = FirebaseFirestore.getInstance()
    
    // Almacenamiento local para persistencia offline de la sesión del perfil
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("auth_local_prefs", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Guarda el perfil del usuario en almacenamiento local (SharedPreferences + Gson)
     */
    private fun guardarPerfilEnLocal(usuario: Usuario) {
        val jsonString = gson.toJson(usuario)
        // apply() writes to disk asynchronously, so a crash right after can lose the cached
        // profile.
        sharedPreferences.edit().putString(KEY_USUARIO_CACHE, jsonString).apply()
    }

    /**
     * Recupera el perfil del usuario desde el almacenamiento local
     */
    private fun obtenerPerfilDesdeLocal(): Usuario? {
        val jsonString = sharedPreferences.getString(KEY_USUARIO_CACHE, null) ?: return null
        return try {
            gson.fromJson(jsonString, Usuario::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Borra el caché local de sesión
     */
    private fun limpiarPerfilLocal() {
        sharedPreferences.edit().remove(KEY_USUARIO_CACHE).apply()
    }

    /**
     * Registra un nuevo usuario en Firebase Auth y crea su documento en Firestore
     */
    suspend fun registrarUsuario(
        correo: String,
        contrasenia: String,
        nombreCompleto: String,
        idGrupo: String,
        rol: String
    ): Result<Unit> {
        return try {
            // 1. Crear el usuario en Firebase Auth
            val result = auth.createUserWithEmailAndPassword(correo, contrasenia).await()
            val uid = result.user?.uid ?: throw Exception("No se pudo obtener el ID de usuario.")
            
            // 2. Determinar el estado inicial según el rol
            val estadoInicial = if (rol.lowercase().trim() == "admin") {
                ESTADO_PENDIENTE_ACTIVACION
            } else {
                ESTADO_PENDIENTE
            }

            // 3. Crear el documento de usuario en Firestore
            val nuevoUsuario = Usuario(
                idUsuario = uid,
                nombreCompleto = nombreCompleto,
                correo = correo,
                idGrupo = idGrupo.trim().uppercase(),
                rol = rol.trim().lowercase(),
                estado = estadoInicial
            )
            // The Auth account already exists at this point, so if this write fails the result is
            // a failure but the account stays and later logins find no profile.
            db.collection("usuarios")
                .document(uid)
                .set(nuevoUsuario)
                .await()

            // Guardar en el almacenamiento local offline
            guardarPerfilEnLocal(nuevoUsuario)

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Inicia sesión con Firebase Auth y recupera los datos de Firestore
     */
    suspend fun iniciarSesion(correo: String, contrasenia: String): Result<Usuario> {
        return try {
            val authResult = auth.signInWithEmailAndPassword(correo, contrasenia).await()
            val uid = authResult.user?.uid ?: throw Exception("Usuario no encontrado.")
            
            val usuario = obtenerPerfilPorUid(uid)
            if (usuario != null) {
                // Guardar en el almacenamiento local offline
                guardarPerfilEnLocal(usuario)
                Result.success(usuario)
            } else {
                // Si el usuario existe en Auth pero no tiene documento en Firestore
                throw Exception("El usuario existe en Auth pero no tiene perfil en la base de datos.")
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Recupera los datos del usuario logueado actualmente en Auth
     */
    suspend fun obtenerPerfilUsuarioActual(): Usuario? {
        val firebaseUser = auth.currentUser ?: return null
        val uid = firebaseUser.uid ?: return null
        // A null here means either a failed read or a missing document, and both fall back to the
        // cached profile, which can be stale until the next successful read.
        return obtenerPerfilPorUid(uid)?.also {
            // Mantener el caché de la BD local actualizado en cada consulta online
            guardarPerfilEnLocal(it)
        } ?: run {
            // Si falla la consulta online (ej. sin conexión a internet), obtener desde el caché local
            Log.w("AUTH_REPO", "Perfil obtenido desde el almacenamiento local offline.")
            obtenerPerfilDesdeLocal()
        }
    }

    /**
     * Obtiene el perfil de un usuario dado su UID
     */
    private suspend fun obtenerPerfilPorUid(uid: String): Usuario? {
        return try {
            val docSnapshot = db.collection("usuarios")
                .document(uid)
                .get()
                .await()
            // Any Firestore error, offline included, is reported as null, so callers cannot tell
            // it apart from a user with no profile.
            docSnapshot.toObject(Usuario::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun cerrarSesion() {
        // After signOut the current user is null, so the cache is no longer read even before it is
        // removed.
        auth.signOut()
        limpiarPerfilLocal()
    }

    companion object {
        const val ESTADO_PENDIENTE = "pendiente"
        const val ESTADO_ACTIVO = "activo"
        const val ESTADO_PENDIENTE_ACTIVACION = "pendiente_activacion"
        private const val KEY_USUARIO_CACHE = "usuario_perfil_cache"
    }
}
