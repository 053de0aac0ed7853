/*
 * Sets the backup screen flag before closing the drawer, so the flag stays set even if closing is
 * interrupted.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState

suspend fun muroCerrarDrawerBackup(drawerState: DrawerState, mostrarPantallaBackup: MutableState<Boolean>) {
                        mostrarPantallaBackup.value = true
                        drawerState.close()
                    }
