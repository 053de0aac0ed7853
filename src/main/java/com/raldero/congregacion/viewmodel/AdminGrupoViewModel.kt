/*
 * Keeps two live lists of users sharing one group id, pending requests and active members, plus a
 * loading flag, all fed by a single Firestore snapshot listener. escucharMiembrosYSolicitudes must
 * be called first to start that listener. Each call replaces the previous listener, and onCleared
 * removes it. Accepting or removing a user only writes to that user's document; both lists then
 * change when the listener receives the new snapshot.
 */
package com.raldero.congregacion.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.raldero.congregacion.model.Usuario
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AdminGrupoViewModel : ViewModel() {
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    // The one snapshot listener, replaced on each call and removed when the view model is cleared.
    private var registroEscucha: ListenerRegistration? = null

    private val _solicitudesPendientes = MutableStateFlow<List<Usuario>>(emptyList())
    val solicitudesPendientes: StateFlow<List<Usuario>> = _solicitudesPendientes.asStateFlow()

    private val _miembrosActivos = MutableStateFlow<List<Usuario>>(emptyList())
    val miembrosActivos: StateFlow<List<Usuario>> = _miembrosActivos.asStateFlow()

    private val _cargando = MutableStateFlow(false)
    val cargando: StateFlow<Boolean> = _cargando.asStateFlow()

    // Filtrado Inteligente: Busca y filtra en tiempo real.
    fun escucharMiembrosYSolicitudes(idGrupoPastor: String) {
        // A blank id returns before the old listener is removed, so any earlier subscription keeps
        // running.
        if (idGrupoPastor.isBlank()) return
        _cargando.value = true
        registroEscucha?.remove()
        // The query matches documents whose idGrupo equals the trimmed, uppercased id, so " ab12"
        // looks for "AB12".
        registroEscucha = db.collection("usuarios")
            .whereEqualTo("idGrupo", idGrupoPastor.uppercase().trim())
            .addSnapshotListener { snapshot, error ->
                _cargando.value = false
                // On error the loading flag is still cleared, but both lists keep their last
                // values.
                if (error != null || snapshot == null) return@addSnapshotListener

                val listPendientes = mutableListOf<Usuario>()
                val listActivos = mutableListOf<Usuario>()

                for (doc in snapshot.documents) {
                    // Documents that fail to map are skipped, and idUsuario always comes from the
                    // document id, not from the stored fields.
                    val usuario = doc.toObject(Usuario::class.java)?.copy(idUsuario = doc.id) ?: continue
                    // The state is compared after trimming and lowercasing, so "Activo " counts as
                    // active; any other state, such as "desvinculado", goes to neither list.
                    when (usuario.estado.lowercase().trim()) {
                        "pendiente" -> listPendientes.add(usuario)
                        "activo" -> {
                            // Excluimos al propio pastor administrador del listado de feligreses a gestionar
                            if (usuario.idUsuario != auth.currentUser?.uid) {
                                listActivos.add(usuario)
                            }
                        }
                    }
                }

                // Both lists are replaced whole on every snapshot, not merged with the earlier
                // ones.
                _solicitudesPendientes.value = listPendientes
                _miembrosActivos.value = listActivos
            }
    }

    override fun onCleared() {
        registroEscucha?.remove()
    }

    fun aceptarFeligres(usuarioId: String) {
        if (usuarioId.isBlank()) return
        viewModelScope.launch {
            db.collection("usuarios")
                .document(usuarioId)
                .update("estado", "activo")
        }
    }

    fun rechazarOEliminarFeligres(usuarioId: String) {
        if (usuarioId.isBlank()) return
        viewModelScope.launch {
            // Emptying idGrupo takes the user out of this query, so on the next snapshot they drop
            // out of both lists.
            db.collection("usuarios")
                .document(usuarioId)
                .update(
                    mapOf(
                        "idGrupo" to "",
                        "estado" to "desvinculado"
                    )
                )
        }
    }
}
