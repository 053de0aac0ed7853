/*
 * Renders the navigation drawer panel as a modal sheet on the surface color, fixed at 300 dp wide,
 * whose whole body comes from MuroScreenDrawerContent. The class keeps the user, the backup-screen
 * flag, the drawer state, two coroutine scopes and the callbacks, and hands them to
 * MuroScreenDrawerContent on each invoke. The MutableState and DrawerState are object references,
 * so changes made inside the drawer content reach whoever owns them.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.width
import androidx.compose.material3.DrawerState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldero.congregacion.model.Usuario

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the drawer's state and callbacks and passes them unchanged to MuroScreenDrawerContent. Both
 * scope and coroutineScope are forwarded as separate values.
 */
class MuroDrawerSheet(
    private val usuario: Usuario,
    private val mostrarPantallaBackup: MutableState<Boolean>,
    private val onCerrarSesion: () -> Unit,
    private val drawerState: DrawerState,
    private val scope: CoroutineScope,
    private val coroutineScope: CoroutineScope,
    private val onNavegarInformes: () -> Unit,
    private val onNavegarCambiarPassword: () -> Unit,
    private val onVerTutorialClick: () -> Unit,
    private val onImportarBackup: () -> Unit,
    private val onColaborarClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        ModalDrawerSheet(
            drawerContainerColor = MaterialTheme.colorScheme.surface,
            modifier = Modifier.width(300.dp)
        ) {
            // A new MuroScreenDrawerContent is built on each recomposition and applied to this,
            // the sheet's ColumnScope, so its items lay out as a vertical column.
            MuroScreenDrawerContent(
                usuario = usuario,
                mostrarPantallaBackup = mostrarPantallaBackup,
                onCerrarSesion = onCerrarSesion,
                drawerState = drawerState,
                scope = scope,
                coroutineScope = coroutineScope,
                onNavegarInformes = onNavegarInformes,
                onNavegarCambiarPassword = onNavegarCambiarPassword,
                onVerTutorialClick = onVerTutorialClick,
                onImportarBackup = onImportarBackup,
                onColaborarClick = onColaborarClick
            )(this)
        }
    }
}
