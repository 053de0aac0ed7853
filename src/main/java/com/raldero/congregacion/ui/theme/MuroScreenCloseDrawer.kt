/*
 * Closes the Material drawer, suspending until its close animation finishes.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState

class MuroScreenCloseDrawer(private val drawerState: DrawerState) {
    suspend operator fun invoke() {
                                            drawerState.close()
    }
}
