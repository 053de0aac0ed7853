/*
 * Closes the drawer and then calls onNavegarCambiarPassword from a coroutine.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState

class MuroScreenCloseDrawerThenPassword(private val drawerState: DrawerState, private val onNavegarCambiarPassword: () -> Unit) {
    suspend operator fun invoke() {
                                            drawerState.close()
                                            // Because close() suspends until the drawer is closed,
                                            // navigation starts after that.
                                            onNavegarCambiarPassword()
    }
}
