/*
 * Builds the body of the wall screen's navigation drawer as a ColumnScope composable lambda, which
 * the caller places inside its drawer sheet. The lambda shows a header with the user's name and
 * group, then three navigation items. A weighted spacer pushes the tools and logout sections to
 * the bottom of the column. The shared mostrarPantallaBackup flag switches between the list view
 * and the backup view, and it decides which of those two items appears selected. Most actions run
 * in a coroutine that first closes the drawer and then acts.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.DrawerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldero.congregacion.model.Usuario
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Contenido del drawer del muro. */
@Suppress("LongParameterList")
internal fun MuroScreenDrawerContent(
    coroutineScope: CoroutineScope,
    drawerState: DrawerState,
    onNavegarInformes: () -> Unit,
    onNavegarCambiarPassword: () -> Unit,
    onVerTutorialClick: () -> Unit,
    onImportarBackup: () -> Unit,
    scope: CoroutineScope,
    onColaborarClick: () -> Unit,
    usuario: Usuario,
    mostrarPantallaBackup: MutableState<Boolean>,
    onCerrarSesion: () -> Unit
): @Composable ColumnScope.() -> Unit = {
    // 1. Cabecera
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f))
            .padding(24.dp)
    ) {
        // Stacks the name above the group line inside the padded, translucent header box.
        Column {
            // ifBlank means an empty or whitespace-only name shows the generic greeting instead of
            // an empty title.
            Text(
                text = usuario.nombreCompleto.ifBlank { "Hermano/a" },
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge
            )
            // The group id is put into the label as it stands, with no fallback for an empty
            // value.
            Text(
                text = "Grupo: ${usuario.idGrupo}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
    Spacer(Modifier.height(12.dp))

    // 2. Navegación principal
    val alTocarLista: () -> Unit = {
        coroutineScope.launch {
            // close() suspends until the closing animation ends, so the view switch below happens
            // only once the drawer is shut. If this coroutine is cancelled during the animation,
            // the next line never runs.
            drawerState.close()
            // Setting the flag to false selects the list item and deselects the export item,
            // because both read this same state.
            mostrarPantallaBackup.value = false
        }
    }
    NavigationDrawerItem(
        label = { Text("📋 Lista de Personas") },
        selected = !mostrarPantallaBackup.value,
        onClick = alTocarLista,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )
    val alTocarInformes: () -> Unit = {
        coroutineScope.launch {
            // The informes callback waits for the drawer to finish closing, so navigation does not
            // start while it is still animating.
            drawerState.close()
            // Navigation happens through the caller's callback, so this drawer keeps no route
            // state of its own.
            onNavegarInformes()
        }
    }
    NavigationDrawerItem(
        label = { Text("📊 Informes (1-19)") },
        selected = false,
        onClick = alTocarInformes,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )
    val alTocarCambiarPassword: () -> Unit = {
        coroutineScope.launch {
            // The same order applies here: close first, then navigate to the password screen.
            drawerState.close()
            onNavegarCambiarPassword()
        }
    }
    NavigationDrawerItem(
        label = { Text("🔒 Cambiar contraseña") },
        selected = false,
        onClick = alTocarCambiarPassword,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )

    Spacer(Modifier.weight(1f))
    HorizontalDivider(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp))

    // 3. Herramientas y soporte
    val alTocarTutorial: () -> Unit = {
        onVerTutorialClick()
        coroutineScope.launch { drawerState.close() }
    }
    NavigationDrawerItem(
        label = { Text("📖 Ver Tutorial") },
        selected = false,
        onClick = alTocarTutorial,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )
    val alTocarExportar: () -> Unit = {
        coroutineScope.launch {
            // The drawer closes before the backup view appears, matching the list item's order.
            drawerState.close()
            // true turns the export item on and the list item off, and the caller uses the same
            // flag to show the backup screen.
            mostrarPantallaBackup.value = true
        }
    }
    NavigationDrawerItem(
        label = { Text("💾 Exportar mis datos") },
        selected = mostrarPantallaBackup.value,
        onClick = alTocarExportar,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )
    val alTocarImportar: () -> Unit = {
        coroutineScope.launch {
            // Import runs only after the close finishes, so a picker or dialog the callback may
            // open does not overlap the drawer.
            drawerState.close()
            onImportarBackup()
        }
    }
    NavigationDrawerItem(
        label = { Text("📂 Importar backup") },
        selected = false,
        onClick = alTocarImportar,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )
    val alTocarColaborar: () -> Unit = {
        scope.launch { drawerState.close() }
        onColaborarClick()
    }
    NavigationDrawerItem(
        label = { Text("❤️ Colaborar con ORACIÓN") },
        selected = false,
        onClick = alTocarColaborar
    )

    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))

    // 4. Cuenta — siempre al fondo
    val alTocarCerrarSesion: () -> Unit = {
        coroutineScope.launch {
            // Logout waits for the drawer to close, so the session ends after the animation rather
            // than during it.
            drawerState.close()
            // onCerrarSesion runs only if the close completes without cancellation, because
            // cancellation skips the rest of this coroutine.
            onCerrarSesion()
        }
    }
    NavigationDrawerItem(
        label = { Text("🚪 Cerrar sesión", color = MaterialTheme.colorScheme.error) },
        selected = false,
        onClick = alTocarCerrarSesion,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)
    )

    Spacer(Modifier.height(16.dp))
}
