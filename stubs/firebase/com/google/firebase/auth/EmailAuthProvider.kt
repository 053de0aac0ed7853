// Stand-in for Firebase Authentication's e-mail credential (com.google.firebase:firebase-auth,
// which no registry serves): the pair that FirebaseUser.reauthenticate checks.
package com.google.firebase.auth

class AuthCredential internal constructor(internal val email: String, internal val password: String)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String): AuthCredential = AuthCredential(email, password)
}
