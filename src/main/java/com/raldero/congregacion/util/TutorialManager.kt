package com.raldero.congregacion.util

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext

/**
 * Whether the onboarding tutorial is still to be shown, kept on the device in SharedPreferences.
 */
class TutorialManager(context: Context) {

    private val prefs = context.getSharedPreferences("tutorial_prefs", Context.MODE_PRIVATE)

    /** True until the tutorial is marked seen; emits again whenever the flag changes. */
    val mostrarTutorial: Flow<Boolean> = callbackFlow {
        val escucha = SharedPreferences.OnSharedPreferenceChangeListener { _, clave ->
            if (clave == CLAVE_VISTO) trySend(!prefs.getBoolean(CLAVE_VISTO, false))
        }
        prefs.registerOnSharedPreferenceChangeListener(escucha)
        send(!prefs.getBoolean(CLAVE_VISTO, false))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(escucha) }
    }.distinctUntilChanged()

    suspend fun marcarTutorialVisto() = guardar(true)

    suspend fun reiniciarTutorial() = guardar(false)

    private suspend fun guardar(visto: Boolean) {
        withContext(Dispatchers.IO) { prefs.edit().putBoolean(CLAVE_VISTO, visto).commit() }
    }

    private companion object {
        const val CLAVE_VISTO = "tutorial_visto"
    }
}
