/*
 * Draws the menu icon in the top bar. A tap launches muroAbrirDrawer in the given coroutine scope,
 * which opens the navigation drawer.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class MuroNavIconButton(private val drawerState: DrawerState, private val coroutineScope: CoroutineScope) {
    @Composable
    operator fun invoke() {
        // The click lambda is remembered and keyed on the scope and the drawer state, so it is
        // rebuilt only when either of them changes.
        IconButton(onClick = remember<() -> Unit>(coroutineScope, drawerState) {
            {
                coroutineScope.launch {
                    muroAbrirDrawer(drawerState)
                }
            }
        }) {
            Icon(Icons.Filled.Menu, contentDescription = "Menu")
        }
    }
}
