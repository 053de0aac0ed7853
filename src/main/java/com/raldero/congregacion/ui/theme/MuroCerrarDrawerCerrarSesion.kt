/*
 * Closes the drawer first and runs the sign-out callback only after closing finishes.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState

suspend fun muroCerrarDrawerCerrarSesion(drawerState: DrawerState, onCerrarSesion: () -> Unit) {
                        drawerState.close()
                        onCerrarSesion()
                    }
