/*
 * Suspends while opening the given drawer, returning once its animation ends.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState

suspend fun muroAbrirDrawer(drawerState: DrawerState) {
                                drawerState.open()
                            }
