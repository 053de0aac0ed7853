/*
 * Drives the app's sign-in and onboarding screens by exposing screen state, the signed-in profile,
 * a loading flag, error text and a group-name suggestion as read-only StateFlows for the UI to
 * observe. Profile checks, sign-in and registration go through AuthRepository and end in
 * evaluarNavegacion, which maps status, role and group to the next EstadoPantalla and refreshes
 * the device's messaging token. Group activation talks to Firestore directly. It checks the
 * uppercased name, probes numbered alternatives when that name is taken, and otherwise creates the
 * group, links the user, subscribes to the group topic and re-reads the profile.
 */
package com.raldero.congregacion.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.raldero.congregacion.messaging.NotificadorFCM
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built from the application context, which outlives any single screen this ViewModel serves.
     */
    private val repository = AuthRepository(application.applicationContext)

    /**
     * Stays at Intro until alTerminarIntroComprobarUsuario, a sign-in path or one of the navegarA
     * methods replaces it.
     */
    private val _estadoPantalla = MutableStateFlow<EstadoPantalla>(EstadoPantalla.Intro)
    val estadoPantalla: StateFlow<EstadoPantalla> = _estadoPantalla.asStateFlow()

    private val _usuarioAutenticado = MutableStateFlow<Usuario?>(null)
    val usuarioAutenticado: StateFlow<Usuario?> = _usuarioAutenticado.asStateFlow()

    private val _cargando = MutableStateFlow(false)
    val cargando: StateFlow<Boolean> = _cargando.asStateFlow()

    private val _mensajeError = MutableStateFlow<String?>(null)
    val mensajeError: StateFlow<String?> = _mensajeError.asStateFlow()

    /**
     * buscarCorrelativoDisponible sets this together with grupoDuplicado, and
     * limpiarErroresDeDuplicado clears both together.
     */
    private val _sugerenciaGrupo = MutableStateFlow<String?>(null)
    val sugerenciaGrupo: StateFlow<String?> = _sugerenciaGrupo.asStateFlow()

    private val _grupoDuplicado = MutableStateFlow<Boolean>(false)
    val grupoDuplicado: StateFlow<Boolean> = _grupoDuplicado.asStateFlow()

    fun alTerminarIntroComprobarUsuario() {
        verificarEstadoUsuario(forzarCargandoPantalla = true)
    }

    /**
     * A null profile sends the user to Registro; otherwise the profile is published before
     * evaluarNavegacion picks the screen. Passing true shows Cargando while the repository call is
     * pending.
     */
    fun verificarEstadoUsuario(forzarCargandoPantalla: Boolean = false) {
        viewModelScope.launch {
            if (forzarCargandoPantalla) {
                _estadoPantalla.value = EstadoPantalla.Cargando
            }

            val usuario = repository.obtenerPerfilUsuarioActual()

            if (usuario == null) {
                _estadoPantalla.value = EstadoPantalla.Registro
            } else {
                _usuarioAutenticado.value = usuario
                evaluarNavegacion(usuario.estado, usuario.rol, usuario.idGrupo)
            }
        }
    }

    /**
     * Validates locally first and only touches Firestore once both checks pass, so early returns
     * leave cargando untouched.
     */
    fun verificarYActivarGrupo(
        nombrePropuesto: String,
        esValidacionCodigoGratis: Boolean,
        codigoEspejo: String,
        codigoIngresado: String
    ) {
        // The cleaned name is also the Firestore document id, so " norte " and "NORTE" resolve to
        // the same group.
        val nombreLimpio = nombrePropuesto.trim().uppercase()

        if (nombreLimpio.isBlank()) {
            _mensajeError.value = "El nombre del grupo no puede estar vacío."
            return
        }

        // The special code is compared exactly as given, with no trimming or case folding, and
        // only when esValidacionCodigoGratis is true.
        if (esValidacionCodigoGratis && codigoIngresado != codigoEspejo) {
            _mensajeError.value = "El código especial es incorrecto o ya expiró."
            return
        }

        // Clears leftovers from a previous attempt so the UI doesn't show a stale suggestion while
        // this lookup runs.
        _cargando.value = true
        _mensajeError.value = null
        _grupoDuplicado.value = false
        _sugerenciaGrupo.value = null

        val db = FirebaseFirestore.getInstance()

        // Existence of a document with this id is the only uniqueness test. A taken name never
        // activates; it only produces a suggestion.
        db.collection("grupos").document(nombreLimpio).get()
            .addOnSuccessListener { documento ->
                if (documento.exists()) {
                    buscarCorrelativoDisponible(db, nombreLimpio, 1)
                } else {
                    ejecutarActivacionDefinitiva(nombreLimpio)
                }
            }
            .addOnFailureListener { e ->
                _cargando.value = false
                _mensajeError.value = "Error al verificar disponibilidad: ${e.localizedMessage}"
            }
    }
    /**
     * Each probe starts from the previous one's success callback, so lookups run strictly one
     * after another. Example: if "NORTE" and "NORTE 1" exist but "NORTE 2" doesn't, the calls try
     * 1, then 2, and suggest "NORTE 2".
     */
    private fun buscarCorrelativoDisponible(db: FirebaseFirestore, nombreBase: String, numeroIntento: Int) {
        val nombreGenerado = "$nombreBase $numeroIntento"

        db.collection("grupos").document(nombreGenerado).get()
            .addOnSuccessListener { documento ->
                if (documento.exists()) {
                    buscarCorrelativoDisponible(db, nombreBase, numeroIntento + 1)
                } else {
                    // Nothing is created here. The user must accept the suggestion or choose
                    // another name and call verificarYActivarGrupo again.
                    _cargando.value = false
                    _grupoDuplicado.value = true
                    _sugerenciaGrupo.value = nombreGenerado
                    _mensajeError.value = "El nombre '$nombreBase' ya está registrado."
                }
            }
            .addOnFailureListener {
                _cargando.value = false
                _mensajeError.value = "Error al calcular el nombre alternativo."
            }
    }

    /**
     * Runs only after the chosen name was found free. Writes happen in order: group document, then
     * the user's idGrupo and estado, then topic subscription and a profile refresh.
     */
    private fun ejecutarActivacionDefinitiva(grupoIdDefinitivo: String) {

        // Without a signed-in Firebase user there is no uid to record as creadoPor or to update,
        // so the flow stops here.
        val uidActual = FirebaseAuth.getInstance().currentUser?.uid

        if (uidActual == null) {
            _mensajeError.value = "No se encontró una sesión de Firebase válida."
            _cargando.value = false
            return
        }

        val db = FirebaseFirestore.getInstance()

        val nuevoGrupoData = mapOf(
            "creadoPor" to uidActual,
            "nombre" to grupoIdDefinitivo
        )

        // set() replaces the whole document with just creadoPor and nombre. The user is marked
        // activo only after this write succeeds.
        db.collection("grupos").document(grupoIdDefinitivo).set(nuevoGrupoData)
            .addOnSuccessListener {
                // Actualizar el documento del usuario con el identificador final del grupo
                db.collection("usuarios").document(uidActual)
                    .update(
                        mapOf(
                            "idGrupo" to grupoIdDefinitivo,
                            "estado" to "activo"
                        )
                    )
                    .addOnSuccessListener {
                        // Suscribe al usuario al Topic correspondiente en FCM
                        FirebaseMessaging.getInstance()
                            .subscribeToTopic(NotificadorFCM.nombreDeTopico(grupoIdDefinitivo.uppercase().trim()))

                        // Reiniciamos banderas de control antes de salir
                        limpiarErroresDeDuplicado()
                        // verificarEstadoUsuario runs next and reads the updated profile, whose
                        // estado "activo" makes evaluarNavegacion choose Muro.
                        _cargando.value = false

                        // Disparamos la sincronización de estados para mover la pantalla automáticamente
                        verificarEstadoUsuario(forzarCargandoPantalla = false)
                    }
                    .addOnFailureListener { e ->
                        _mensajeError.value = e.localizedMessage ?: "Error al asignar el grupo al usuario."
                        _cargando.value = false
                    }
            }
            .addOnFailureListener { e ->
                _mensajeError.value = "Error al inicializar el registro del grupo: ${e.localizedMessage}"
                _cargando.value = false
            }
    }

    /**
     * This also clears mensajeError, so calling it after an activation hides any earlier message.
     */
    fun limpiarErroresDeDuplicado() {
        _grupoDuplicado.value = false
        _sugerenciaGrupo.value = null
        _mensajeError.value = null
    }

    /**
     * The repository creates the account and profile. On success, the screen is then derived from
     * the stored profile rather than from these arguments.
     */
    fun registrar(nombre: String, correo: String, contrasenia: String, idGrupo: String, rol: String) {
        viewModelScope.launch {
            _cargando.value = true
            _mensajeError.value = null

            val resultado = repository.registrarUsuario(correo, contrasenia, nombre, idGrupo, rol)

            if (resultado.isSuccess) {
                // A blank id or the "SOLICITUD_ADMIN" placeholder means no real group exists yet,
                // so there is no topic to join.
                if (idGrupo.isNotBlank() && idGrupo != "SOLICITUD_ADMIN") {
                    FirebaseMessaging.getInstance().subscribeToTopic(NotificadorFCM.nombreDeTopico(idGrupo.uppercase().trim()))
                }
                // This launches its own coroutine, so cargando below may turn false before the new
                // screen state is set.
                verificarEstadoUsuario(forzarCargandoPantalla = false)
            } else {
                _mensajeError.value = resultado.exceptionOrNull()?.localizedMessage
                    ?: "Error desconocido al registrar"
            }
            // Reached on both success and failure, so the loading flag never stays on after the
            // repository returns.
            _cargando.value = false
        }
    }

    fun loguear(correo: String, contrasenia: String) {
        viewModelScope.launch {
            _cargando.value = true
            _mensajeError.value = null

            val resultado = repository.iniciarSesion(correo, contrasenia)

            if (resultado.isSuccess) {
                // A successful result can still hold null. Then the profile is cleared but the
                // screen state is left as it was.
                val usuario = resultado.getOrNull()
                _usuarioAutenticado.value = usuario
                if (usuario != null) {
                    evaluarNavegacion(usuario.estado, usuario.rol, usuario.idGrupo)
                }
            } else {
                _mensajeError.value = resultado.exceptionOrNull()?.localizedMessage
                    ?: "Credenciales incorrectas o error de conexión"
            }
            _cargando.value = false
        }
    }

    /**
     * The screen goes straight to Registro without waiting for any callback.
     */
    fun cerrarSesion() {
        repository.cerrarSesion()
        _usuarioAutenticado.value = null
        _estadoPantalla.value = EstadoPantalla.Registro
    }

    /**
     * Firebase requires a recent login before a password change, so the current password is
     * verified by reauthentication first. Results go to onResultado, not to the flows.
     */
    fun actualizarPasswordEnFirebase(
        passwordActual: String,
        nuevoPassword: String,
        onResultado: (Boolean, String) -> Unit
    ) {
        val user = FirebaseAuth.getInstance().currentUser

        if (user != null && user.email != null) {
            // Safe to assert non-null here because the enclosing if just checked user.email.
            val credential = EmailAuthProvider.getCredential(user.email!!, passwordActual)
            user.reauthenticate(credential).addOnCompleteListener { tareaReautentificacion ->
                if (tareaReautentificacion.isSuccessful) {
                    user.updatePassword(nuevoPassword).addOnCompleteListener { tareaUpdate ->
                        if (tareaUpdate.isSuccessful) {
                            onResultado(true, "Contraseña actualizada con éxito.")
                        } else {
                            onResultado(false, tareaUpdate.exception?.localizedMessage ?: "Error al intentar actualizar la contraseña en el servidor.")
                        }
                    }
                } else {
                    onResultado(false, "La contraseña actual introducida es incorrecta.")
                }
            }.addOnFailureListener { e ->
                onResultado(false, e.localizedMessage ?: "Fallo de comunicación con el servidor.")
            }
        } else {
            onResultado(false, "No se detectó una sesión activa. Por favor, reingresa.")
        }
    }

    fun navegarACambiarPassword() {
        _estadoPantalla.value = EstadoPantalla.CambiarPassword
    }

    fun navegarAGestionMiembros() {
        _estadoPantalla.value = EstadoPantalla.GestionMiembros
    }

    fun navegarAMuro() { _estadoPantalla.value = EstadoPantalla.Muro }

    fun navegarAInformes() {
        _estadoPantalla.value = EstadoPantalla.Informes
    }

    /**
     * Token refresh starts first and runs asynchronously. The screen choice below doesn't wait for
     * it.
     */
    private fun evaluarNavegacion(estado: String, rol: String, idGrupo: String) {
        val uidActual = FirebaseAuth.getInstance().currentUser?.uid
        if (uidActual != null) {
            guardarTokenNotificaciones(uidActual, idGrupo)
        }

        val estLimpio = estado.lowercase().trim()
        val rolLimpio = rol.lowercase().trim()
        val grupoLimpio = idGrupo.uppercase().trim()

        // Values are normalised before comparison. Example: rol " Admin", estado "activo", idGrupo
        // "solicitud_admin" matches the first branch and gives ActivacionIglesia, because branch
        // order lets the admin check win over "activo".
        _estadoPantalla.value = when {
            rolLimpio == "admin" && (estLimpio == "pendiente_activacion" || grupoLimpio == "SOLICITUD_ADMIN") -> {
                EstadoPantalla.ActivacionIglesia
            }
            estLimpio == "activo" -> {
                EstadoPantalla.Muro
            }
            // This branch and else both yield Espera, so any unrecognised status also waits.
            rolLimpio == "miembro" && estLimpio == "pendiente" -> {
                EstadoPantalla.Espera
            }
            else -> {
                EstadoPantalla.Espera
            }
        }
    }
    /**
     * Returns early without writing when there is no token or the group is blank or exactly
     * "SOLICITUD_ADMIN" as passed. It skips profiles whose document doesn't exist.
     */
    private fun guardarTokenNotificaciones(uidUsuario: String, idGrupoUsuario: String) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val tokenActual = task.result ?: return@addOnCompleteListener
                if (idGrupoUsuario.isBlank() || idGrupoUsuario == "SOLICITUD_ADMIN") return@addOnCompleteListener

                val db = FirebaseFirestore.getInstance()
                val userRef = db.collection("usuarios").document(uidUsuario)

                userRef.get().addOnSuccessListener { doc ->
                    if (doc.exists()) {
                        val tokenGuardadoEnNube = doc.getString("tokenFCM")

                        // Writes and re-subscribes only when this device's token differs from the
                        // stored one, so repeated sign-ins on the same device cause no writes.
                        if (tokenActual != tokenGuardadoEnNube) {
                            userRef.update("tokenFCM", tokenActual)
                            FirebaseMessaging.getInstance().subscribeToTopic(NotificadorFCM.nombreDeTopico(idGrupoUsuario.uppercase().trim()))
                            Log.d("FCM", "¡Dispositivo nuevo detectado! Vinculado a $idGrupoUsuario")
                        } else {
                            Log.d("FCM", "El dispositivo ya está correctamente vinculado.")
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the success notice and the failure text are reported through mensajeError. A blank
     * address returns before cargando is set.
     */
    fun recuperarContrasenia(correo: String) {
        if (correo.isBlank()) {
            _mensajeError.value = "Por favor, ingresa tu correo electrónico primero."
            return
        }

        _cargando.value = true
        FirebaseAuth.getInstance().sendPasswordResetEmail(correo)
            .addOnCompleteListener { tarea ->
                _cargando.value = false
                if (tarea.isSuccessful) {
                    _mensajeError.value = "Se ha enviado un correo a $correo para restablecer tu contraseña."
                } else {
                    _mensajeError.value = "No pudimos enviar el correo. Verifica que la dirección sea correcta."
                }
            }
    }

    /**
     * A screen state that carries a message, declared inside this ViewModel as a subtype of
     * EstadoPantalla.
     */
    data class CierreExitoso(val mensaje: String) : EstadoPantalla()
}
