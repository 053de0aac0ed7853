/*
 * Shows the member management screen for one group, with a tab for pending join requests and a tab
 * for active members. On entry it asks the view model to start listening for that group's data,
 * then collects three state flows: requests, members and a loading flag. The selected tab decides
 * which list is drawn. Both list item types share one card layout, and that card only gets action
 * buttons when the current user's role is admin.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.AdminGrupoViewModel

/**
 * The screen is rebuilt whenever any collected flow emits. The admin check lowercases and trims
 * the role first, so " Admin " becomes "admin" and matches.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GestionMiembrosScreen(
    adminViewModel: AdminGrupoViewModel,
    usuarioActual: Usuario,
    idGrupoPastor: String,
    alVolverAlMuro: () -> Unit
) {
    // 🔥 1. Determinamos si el usuario logueado es administrador
    val esAdmin = usuarioActual.rol.lowercase().trim() == "admin"

    // Keyed on the group id, so the listener starts once per id. If the id changes, the old effect
    // coroutine is cancelled and the listener is started again for the new group.
    LaunchedEffect(idGrupoPastor) {
        adminViewModel.escucharMiembrosYSolicitudes(idGrupoPastor)
    }

    val solicitudes by adminViewModel.solicitudesPendientes.collectAsState()
    val miembros by adminViewModel.miembrosActivos.collectAsState()
    val cargando by adminViewModel.cargando.collectAsState()

    // Plain remember keeps the tab across recompositions but not across recreation of the
    // activity, which resets it to 0 (requests).
    var pestañaSeleccionada by remember { mutableStateOf(0) }
    // Rebuilt on every recomposition, so the counts follow the lists; for example 3 pending
    // requests shows "Solicitudes (3)". Their order must match the indexes handled in the when
    // below.
    val titulosPestañas = listOf(
        "Solicitudes (${solicitudes.size})",
        "Miembros (${miembros.size})"
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Gestión de la comunidad") },
                actions = {
                    AccionVolver(onClick = alVolverAlMuro)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // Each tab stores its own index from forEachIndexed as the selection when clicked.
            TabRow(selectedTabIndex = pestañaSeleccionada) {
                titulosPestañas.forEachIndexed { index, titulo ->
                    Tab(
                        selected = pestañaSeleccionada == index,
                        onClick = { pestañaSeleccionada = index },
                        text = { Text(titulo, fontWeight = FontWeight.SemiBold) }
                    )
                }
            }

            // While loading, a centered spinner replaces the list, but the tab row stays visible.
            if (cargando) {
                Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
            } else {
                // Only indexes 0 and 1 are drawn; any other value leaves the area below the tabs
                // empty.
                when (pestañaSeleccionada) {
                    0 -> ListaSolicitudes(solicitudes, adminViewModel, esAdmin)
                    1 -> ListaMiembrosActivos(miembros, adminViewModel, esAdmin)
                }
            }
        }
    }
}

@Composable
fun ListaSolicitudes(
    solicitudes: List<Usuario>,
    viewModel: AdminGrupoViewModel,
    esAdmin: Boolean
) {
    // An empty request list shows a centered message instead of an empty LazyColumn.
    if (solicitudes.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(32.dp), Alignment.Center) {
            Text(
                "No tenés solicitudes de ingreso pendientes.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // No key is given, so rows are tracked by position when the list changes.
            items(solicitudes) { solicitante ->
                ItemSolicitud(solicitante, esAdmin, viewModel)
            }
        }
    }
}

@Composable
fun ListaMiembrosActivos(
    miembros: List<Usuario>,
    viewModel: AdminGrupoViewModel,
    esAdmin: Boolean
) {
    // An empty member list likewise shows a centered message.
    if (miembros.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(32.dp), Alignment.Center) {
            Text(
                "Tu lista de miembros está vacía.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center
            )
        }
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(miembros) { miembro ->
                ItemMiembro(miembro, esAdmin, viewModel)
            }
        }
    }
}

@Composable
fun AccionVolver(onClick: () -> Unit) {
    // It is passed into the top bar's actions slot, so the back arrow sits at the trailing end
    // rather than in the navigation slot; the description is read by accessibility services.
    IconButton(onClick = onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver al muro")
    }
}

/** A pending request: the admin accepts or rejects it. */
@Composable
fun ItemSolicitud(usuario: Usuario, esAdmin: Boolean, viewModel: AdminGrupoViewModel) {
    // Non-admins get the same card with no buttons. Reject calls the same view model method that
    // removes active members, passing the user's id.
    ItemUsuario(usuario) {
        if (esAdmin) {
            Button(onClick = { viewModel.aceptarFeligres(usuario.idUsuario) }) { Text("Aceptar") }
            OutlinedButton(onClick = { viewModel.rechazarOEliminarFeligres(usuario.idUsuario) }) { Text("Rechazar") }
        }
    }
}

/** An active member: the admin can remove them from the group. */
@Composable
fun ItemMiembro(usuario: Usuario, esAdmin: Boolean, viewModel: AdminGrupoViewModel) {
    ItemUsuario(usuario) {
        if (esAdmin) {
            // Removal uses the same call as rejecting a request.
            OutlinedButton(onClick = { viewModel.rechazarOEliminarFeligres(usuario.idUsuario) }) { Text("Quitar") }
        }
    }
}

@Composable
private fun ItemUsuario(usuario: Usuario, acciones: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) lets the name and email column take the leftover width, so the action
            // buttons keep their natural size at the right end.
            Column(Modifier.weight(1f)) {
                Text(usuario.nombreCompleto, fontWeight = FontWeight.Bold)
                Text(usuario.correo, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // The slot runs inside the Row, so several buttons sit side by side with the 8.dp
            // spacing.
            acciones()
        }
    }
}
