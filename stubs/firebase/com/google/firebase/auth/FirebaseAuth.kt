// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry
// serves: e-mail and password accounts kept in memory for as long as the process lives, with the
// members the app calls. Its Tasks are the real ones from play-services-tasks.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    private class Cuenta(val uid: String, val email: String, var password: String)

    private val cuentas = mutableMapOf<String, Cuenta>()

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * Unlike real Firebase Auth, this stub fails with a plain Exception and checks neither the
     * e-mail format nor the password; real Firebase rejects passwords under six characters and
     * reports a taken address with FirebaseAuthUserCollisionException.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val clave = email.trim().lowercase()
        if (cuentas.containsKey(clave)) {
            return Tasks.forException(Exception("The email address is already in use by another account."))
        }
        val cuenta = Cuenta(UUID.randomUUID().toString().replace("-", "").take(28), clave, password)
        cuentas[clave] = cuenta
        iniciar(cuenta)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(this) {
        val cuenta = cuentas[email.trim().lowercase()]
        if (cuenta == null || cuenta.password != password) {
            return Tasks.forException(Exception("The supplied auth credential is incorrect, malformed or has expired."))
        }
        iniciar(cuenta)
    }

    fun signOut() {
        currentUser = null
    }

    fun sendPasswordResetEmail(email: String): Task<Void?> = synchronized(this) {
        if (!cuentas.containsKey(email.trim().lowercase())) {
            Tasks.forException(Exception("There is no user record corresponding to this identifier."))
        } else {
            Tasks.forResult(null)
        }
    }

    private fun iniciar(cuenta: Cuenta): Task<AuthResult> {
        val usuario = FirebaseUser(cuenta.uid, cuenta.email, this)
        currentUser = usuario
        return Tasks.forResult(AuthResult(usuario))
    }

    internal fun passwordDe(uid: String): String? = synchronized(this) { cuentas.values.find { it.uid == uid }?.password }

    internal fun cambiarPassword(uid: String, nuevo: String) = synchronized(this) {
        cuentas.values.find { it.uid == uid }?.password = nuevo
    }

    companion object {
        private val instancia = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instancia
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUser internal constructor(val uid: String, val email: String?, private val auth: FirebaseAuth) {

    fun reauthenticate(credential: AuthCredential): Task<Void?> =
        if (credential.email == email && auth.passwordDe(uid) == credential.password) {
            Tasks.forResult(null)
        } else {
            Tasks.forException(Exception("The supplied auth credential is incorrect, malformed or has expired."))
        }

    /**
     * This stub always succeeds, while real Firebase can refuse, for example with
     * FirebaseAuthRecentLoginRequiredException after an old sign-in.
     */
    fun updatePassword(password: String): Task<Void?> {
        auth.cambiarPassword(uid, password)
        return Tasks.forResult(null)
    }
}
