/*
 * Clears the mostrarPantallaBackup flag and then closes the drawer, so it must run in a coroutine.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

class MuroScreenCloseDrawerBackup(private val drawerState: DrawerState, private val mostrarPantallaBackup: MutableState<Boolean>) {
    suspend operator fun invoke() {
                                            // The flag is cleared before the suspending close, so
                                            // the screen goes first.
                                            mostrarPantallaBackup.value = false
                                            drawerState.close()
    }
}
