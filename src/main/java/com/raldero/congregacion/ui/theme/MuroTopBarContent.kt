/*
 * Builds the main top app bar titled "Lista de Oración" and tints it with the surface color at 2
 * dp elevation. The drawer state and coroutine scope go to the menu icon that opens the drawer.
 * The user and the member-management callback go to the admin-only actions.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.raldero.congregacion.model.Usuario

import kotlinx.coroutines.CoroutineScope

class MuroTopBarContent(
    private val drawerState: DrawerState,
    private val coroutineScope: CoroutineScope,
    private val usuario: Usuario,
    private val onNavegarGestionMiembros: () -> Unit
) {

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // MuroTopBarActions.invoke extends RowScope, so with(...) supplies both the instance and
        // the actions slot's row receiver.
        TopAppBar(
            title = {
                Text(
                    text = "Lista de Oración",
                    style = MaterialTheme.typography.titleLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                )
            },
            navigationIcon = { MuroNavIconButton(drawerState, coroutineScope).invoke() },
            actions = { with(MuroTopBarActions(usuario, onNavegarGestionMiembros)) { invoke() } },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp)
            )
        )
    }
}
