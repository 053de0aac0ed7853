/*
 * Closes the drawer, then runs the import-backup callback only once the close animation has
 * finished.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState

suspend fun muroCerrarDrawerImportarBackup(drawerState: DrawerState, onImportarBackup: () -> Unit) {
                        drawerState.close()
                        onImportarBackup()
                    }
