/*
 * Closes the drawer, then calls onNavegarInformes.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState

class MuroScreenCloseDrawerThenInformes(private val drawerState: DrawerState, private val onNavegarInformes: () -> Unit) {
    suspend operator fun invoke() {
                                            drawerState.close()
                                            // This call runs only after close() has returned.
                                            onNavegarInformes()
    }
}
