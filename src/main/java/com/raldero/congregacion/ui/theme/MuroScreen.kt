/*
 * Draws a congregation's prayer wall: a drawer of navigation and backup actions around the request
 * list, with cards that show one request each and a bottom sheet that edits one. MuroScreen
 * gathers the view model's flows as State objects plus local flags (create modal, request being
 * edited, backup screen) and hands them to factory functions whose returned composables it invokes
 * at once. On entering a group it loads that group's wall and subscribes the device to the group's
 * FCM topic. TarjetaPeticion and EditarPeticionModal take plain callbacks, so saving, deleting and
 * supporting a request are carried out by whoever passes them in.
 */
package com.raldero.congregacion.ui.theme

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.messaging.FirebaseMessaging
import com.raldero.congregacion.messaging.NotificadorFCM
import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.MuroViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ══════════════════════════════════
// COMPOSABLE PRINCIPAL
// ══════════════════════════════════

@Composable
fun MuroScreen(
    usuario: Usuario,
    muroViewModel: MuroViewModel,
    onCerrarSesion: () -> Unit,
    onNavegarInformes: () -> Unit,
    onNavegarCambiarPassword: () -> Unit,
    onNavegarGestionMiembros: () -> Unit,
    onVerTutorialClick: () -> Unit,
    onExportarBackup: () -> Unit,
    onImportarBackup: () -> Unit,
    onColaborarClick: () -> Unit
) {

    // These are passed down as State objects, so the value reads happen in MuroScreenContent.
    val estadoMuro = muroViewModel.estadoMuro.collectAsState()
    // Passed on as filtroSeleccionado; the content reads the value, so only that scope recomposes
    // when the filter changes.
    val filtroSeleccionado = muroViewModel.filtroSeleccionado.collectAsState()
    val categoriaSeleccionada = muroViewModel.categoriaSeleccionada.collectAsState()
    val textoBusqueda = muroViewModel.textoBusqueda.collectAsState()
    // Goes to the drawer as its scope argument, separate from drawerScope; both are tied to this
    // composition and are cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    // The same scope reaches the drawer sheet and the content, so either side can launch the open
    // and close animations of the shared drawerState.
    val drawerScope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(
        initialValue = DrawerValue.Closed
    )
    // Held only in this composition and starting at ACTIVA; it reaches the content as
    // estadoFiltroSeleccionado, apart from the view model's own filter flow.
    val estadoSeleccionado = remember { mutableStateOf("ACTIVA") }

    // ✅ Estado para mostrar el modal de nueva petición
    val mostrarModalCrear = remember { mutableStateOf(false) }
    // Null while no request is being edited; the content receives it as peticionAActualizar, and a
    // non-null value identifies the request under edit.
    val peticionEditando = remember { mutableStateOf<Peticion?>(null) }
    // ✅ Estado reactivo para mostrar/ocultar la pantalla de backup
    val mostrarPantallaBackup = remember { mutableStateOf(false) }
    // Remembered without a key, so the drawer keeps the lambda from the first composition even if
    // a later caller passes a different one.
    val cerrarSesion = remember { onCerrarSesion }

    // ── Bloque de Notificaciones ───────────────────────────────────────────────
    LaunchedEffect(usuario.idGrupo) {
        // Keyed on idGrupo, so a change of group cancels this block and runs it again, reloading
        // the wall and subscribing to the new group's topic.
        muroViewModel.cargarMuro(usuario.idGrupo, usuario.idUsuario)


        // Spaces and every other character that FCM topic names cannot contain become underscores,
        // as in NotificadorFCM. For example, idGrupo "Grupo José" gives the topic "grupo_Grupo_Jos_".
        val tópicoGrupo = "grupo_${NotificadorFCM.nombreDeTopico(usuario.idGrupo)}"
        // subscribeToTopic returns a Task; only the success branch is handled, so a failed
        // subscription leaves no log entry.
        FirebaseMessaging.getInstance().subscribeToTopic(tópicoGrupo).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The topic name is logged to confirm which group channel the device now receives.
                Log.d("FCM", "Suscrito con éxito al canal del grupo: $tópicoGrupo")
            }
        }
    }

    // drawerContent and content share drawerState and mostrarPantallaBackup, so an action taken in
    // the drawer can change what the content shows.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            MuroDrawerSheet(
                coroutineScope = drawerScope,
                drawerState = drawerState,
                onNavegarInformes = onNavegarInformes,
                onNavegarCambiarPassword = onNavegarCambiarPassword,
                onVerTutorialClick = onVerTutorialClick,
                onImportarBackup = onImportarBackup,
                scope = scope,
                onColaborarClick = onColaborarClick,
                usuario = usuario,
                mostrarPantallaBackup = mostrarPantallaBackup, // ✅ Estado pasado al Drawer
                onCerrarSesion = cerrarSesion // ✅ Función pasada al Drawer
            )()
        },
        content = {
            MuroScreenContent(
                onExportarBackup = onExportarBackup,
                onImportarBackup = onImportarBackup,
                usuario = usuario,
                muroViewModel = muroViewModel,
                mostrarPantallaBackup = mostrarPantallaBackup, // ✅ Estado de visibilidad de la pantalla de backup
                coroutineScope = drawerScope,
                drawerState = drawerState,
                onNavegarGestionMiembros = onNavegarGestionMiembros,
                mostrarModalCrear = mostrarModalCrear,
                filtroSeleccionado = filtroSeleccionado,
                textoBusqueda = textoBusqueda,
                estadoFiltroSeleccionado = estadoSeleccionado,
                estadoMuro = estadoMuro,
                peticionAActualizar = peticionEditando,

            )()
        }
    )
}


// ══════════════════════════════════
// TARJETA DE PETICIÓN
// ══════════════════════════════════

@Composable
fun TarjetaPeticion(
    peticion: Peticion,
    usuarioActual: Usuario,
    onApoyarClick: () -> Unit,
    onEditarClick: () -> Unit
) {
    // Remembered without a key, the formatter keeps the default locale from the first composition;
    // the pattern gives day, abbreviated month and 24-hour time.
    val formato = remember { SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()) }

    // ✅ Optimización: La fecha solo se recalcula si cambia la fecha de creación de la petición
    val fechaTexto = remember(peticion.fechaCreacion) {
        // fechaCreacion is handed to Date, which treats it as milliseconds since the epoch.
        formato.format(Date(peticion.fechaCreacion))
    }

    // The match ignores case, so "salud" and "Salud" both give the stethoscope; an empty or
    // unknown category falls to the praying hands.
    val emojiCategoria = remember(peticion.categoria) {
        when (peticion.categoria.uppercase()) {
            "FAMILIA" -> "🏠"
            "TRABAJO" -> "💼"
            "SALUD" -> "🩺"
            "FINANZAS" -> "💰"
            "JUVENTUD" -> "🙌"
            else -> "🙏" // OTROS / GENERALES
        }
    }

    // Any estado other than CONTESTADA or CERRADA, including an empty one, is labelled as active
    // in blue; remembering on estado keeps this pair in step with the request.
    val (textoEstado, colorEstado) = remember(peticion.estado) {
        when (peticion.estado.uppercase()) {
            "CONTESTADA" -> "✨ CONTESTADA" to Color(0xFF2E7D32)
            "CERRADA" -> "🔒 CERRADA" to Color.Gray
            else -> "🙏 ACTIVA" to Color(0xFF0288D1) // Activa
        }
    }

    // Only an answered request gets the faint primaryContainer tint; every other state uses the
    // plain surface colour.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (peticion.estado.uppercase() == "CONTESTADA")
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.15f)
            else
                MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(1.dp),
        border = null
    ) {
        Column(
            modifier = Modifier
                .padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {

            // Fila Superior: Autor + Etiquetas | Fecha
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Author, category chip and state label stay grouped on the left while
                // SpaceBetween pushes the date to the right edge.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = peticion.nombreCreador,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.Bold
                    )
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.6f)
                    ) {
                       // TarjetaPeticionCategoria returns a composable that is invoked straight
                       // away by the trailing call.
                       TarjetaPeticionCategoria(emojiCategoria, peticion)()
                    }
                    Text(
                        text = textoEstado,
                        modifier = Modifier.padding(start = 4.dp),
                        color = colorEstado,
                        fontWeight = FontWeight.Black,
                        fontSize = 9.sp
                    )
                }

                Text(
                    text = fechaTexto,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(8.dp))

            // CONTENEDOR RESUMEN
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            ) {
            // As with the category chip, the factory's result is invoked in place to fill the
            // summary box.
            TarjetaPeticionMotivo(peticion)()
            }
            Spacer(Modifier.height(8.dp))

            // Descripción Principal
            Text(
                text = peticion.descripcion,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )

            // Testimonio (Solo si está Contestada y tiene texto)
            if (peticion.estado.uppercase() == "CONTESTADA" && peticion.testimonio.isNotBlank()) {
                // Reached only when the request is CONTESTADA, ignoring case, and its testimonio
                // holds non-blank text.
                Spacer(Modifier.height(10.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f),
                    border = CardDefaults.outlinedCardBorder(false)
                ) {
                    TarjetaTestimonio(peticion)
                }
            }

            Spacer(Modifier.height(14.dp))


            // ── Fila inferior: estado y botones ─────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Píldora de Estado
                Surface(
                    shape = RoundedCornerShape(50.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer
                ) {
                    // The count pill is always shown, whatever the state, and can read 0 orando.
                    TarjetaEstado(peticion)
                }

                // Keyed on both ids, so the comparison is redone only when the request or the
                // signed-in user changes.
                val esAutor = remember(peticion.idUsuario, usuarioActual.idUsuario) {
                    peticion.idUsuario == usuarioActual.idUsuario
                }

                // Trimming and lowercasing make " Admin " count as admin; any other role, blank
                // included, does not.
                val esAdmin = usuarioActual.rol.lowercase().trim() == "admin"

                // ✅ Botones en una misma fila, separados con 8.dp
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // 1. Botón Apoyo (Siempre al lado izquierdo)
                    val esActiva = peticion.estado.uppercase() == "ACTIVA"
                    // Enabled only when estado equals ACTIVA ignoring case, so a blank or unknown
                    // estado leaves the button disabled.
                    Button(
                        onClick = onApoyarClick,
                        enabled = esActiva,
                        shape = RoundedCornerShape(50.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.secondary,
                            contentColor = MaterialTheme.colorScheme.onSecondary
                        ),
                        modifier = Modifier.height(34.dp),
                        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 4.dp)
                    ) {
                        // The button text depends on state and authorship; see TarjetaApoyo.
                        TarjetaApoyo(peticion, esAutor)
                    }

                    // 2. Botón Editar / Admin (Siempre al lado derecho si se muestra)
                    if (esAutor || esAdmin) {
                        // Shown to the request's author or to an admin; for anyone else the row
                        // holds the support button alone.
                        OutlinedButton(
                            shape = RoundedCornerShape(50.dp),
                            onClick = onEditarClick,
                            modifier = Modifier.height(34.dp),
                            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                        ) {
                            BtnEditarPeticion()
                        }
                    }
                }
            }
            //.................... Fin botones

        }
    }
}

/**
 * Edits a copy of the request held in local state and hands the result out through onGuardar;
 * deleting passes through a confirmation dialog before onEliminar. The fields are seeded once from
 * the incoming peticion, so a different request arriving while the sheet is open does not reset
 * them. Saving is possible only with a non-blank description.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditarPeticionModal(
    peticion: Peticion,
    onDismiss: () -> Unit,
    onGuardar: (descripcion: String, estado: String, testimonio: String) -> Unit,
    onEliminar: () -> Unit
) {

    // Seeded from the request once; remember has no key, so later changes to peticion are not
    // copied in.
    var descripcion by remember { mutableStateOf(peticion.descripcion) }
    // Stored uppercased, so an estado of "Activa" highlights the ACTIVA row, and kept as a
    // MutableState so the radio row factory reads and writes the same value as estado.
    val estadoElegido = remember { mutableStateOf(peticion.estado.uppercase()) }
    var estado by estadoElegido
    var testimonio by remember { mutableStateOf(peticion.testimonio) }

    // Controla el cartel de confirmación de borrado
    val confirmacionEliminar = remember { mutableStateOf(false) }
    // The delegate and the underlying MutableState share one value; the cancel button receives the
    // MutableState so it can hide the dialog.
    var mostrarConfirmacionEliminar by confirmacionEliminar

    // The order of this list is the order of the options in the sheet.
    val estados = remember { listOf("ACTIVA", "CONTESTADA", "CERRADA") }

    // Dismissing the sheet only calls onDismiss; nothing typed is saved unless the save button was
    // pressed.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        dragHandle = { CustomDragHandle() }
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 40.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Cabecera
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Actualizar Petición",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                // Closes the sheet the same way as a swipe or a tap outside it.
                IconButton(onClick = onDismiss) { CerrarSheet() }
            }

            Text(
                text = "Estado de la Oración",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )


            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                        shape = RoundedCornerShape(12.dp)
                    )
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // One tappable row per state, each with a fixed emoji.
                estados.forEach { est ->
                    val emoji = when (est) {
                        "CONTESTADA" -> "✨"
                        "CERRADA" -> "🔒"
                        else -> "🙏"
                    }

                    // Tapping sets the shared state, which recolours this row and shows or hides
                    // the testimony field below.
                    Surface(
                        onClick = { estado = est },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = if (estado == est) MaterialTheme.colorScheme.primaryContainer else Color.Transparent
                    ) {
                        // Receives estadoElegido itself, not its value, so the row's radio control
                        // changes the same selection as tapping the row.
                        EditarPeticionModalRadioRow(est, emoji, estadoElegido)()
                    }
                }
            }
            //---------------------------------------------------------------

            Text(
                text = "Modificar Detalles",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelLarge
            )

            // maxLines caps how many lines are visible before the field scrolls; it does not limit
            // the length of the text.
            OutlinedTextField(
                value = descripcion,
                onValueChange = { descripcion = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 100.dp),
                label = { EditDescripcion() },
                maxLines = 5,
                shape = RoundedCornerShape(12.dp)
            )

            // Campo de Testimonio (Solo visible si se elige Contestada)
            if (estado == "CONTESTADA") {
                // Hiding this field does not clear testimonio, so text typed here returns if
                // CONTESTADA is picked again before saving.
                Text(
                    text = "Compartir Testimonio (Opcional)",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge
                )
                // Text typed here is kept only if CONTESTADA is still selected at save time.
                OutlinedTextField(
                    value = testimonio,
                    onValueChange = { testimonio = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 90.dp),
                    label = { TxtTestimonio() },
                    maxLines = 4,
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outline
                    )
                )
            }

            // The save button below sends testimonio only for CONTESTADA and an empty string for
            // any other state; for example, a user who writes a testimony, switches to CERRADA and
            // saves sends "". It stays disabled while the description is blank or only whitespace.
            Spacer(Modifier.height(8.dp))

            // Botón Principal de Guardado
            Button(
                onClick = { onGuardar(descripcion, estado, if (estado == "CONTESTADA") testimonio else "") },
                modifier = Modifier.fillMaxWidth(),
                enabled = descripcion.isNotBlank(),
                shape = RoundedCornerShape(12.dp)
            ) {
                ActualizarPeticion()
            }
        }

        // Declared inside the sheet, so the dialog exists only while the sheet is shown and the
        // flag is set.
        if (mostrarConfirmacionEliminar) {
            // The confirm button receives both onEliminar and onDismiss, and cancelling or tapping
            // outside only clears the flag.
            AlertDialog(
                onDismissRequest = { mostrarConfirmacionEliminar = false },
                title = { EliminarConfirmarPeticion() },
                text = { MsgEliminarPeticion() },
                confirmButton = { EditarPeticionModalDeleteButton(onEliminar, onDismiss)() },
                dismissButton = { EditarPeticionModalCancelButton(confirmacionEliminar)() }
            )
        }

        // Botón secundario de eliminación
        TextButton(
            onClick = { mostrarConfirmacionEliminar = true},
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.textButtonColors(contentColor = Color.Red)
        ) {
            // Placed after the scrolling column, so the delete action stays below the form rather
            // than scrolling with it.
            BtnEliminarPeticion()
        }
    }
}


/**
 * A one-dp rule in outlineVariant; the caller's modifier controls its width and spacing.
 */
@Composable
fun CustomDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(
        modifier = modifier,
        thickness = 1.dp,
        color = MaterialTheme.colorScheme.outlineVariant
    )
}

// ══════════════════════════════════
// PIEZAS DE LA TARJETA Y DEL MODAL DE EDICIÓN
// ══════════════════════════════════

@Composable
fun TarjetaTestimonio(peticion: Peticion) {
    // Read only when the caller has checked that the testimony is non-blank.
    Column(Modifier.padding(12.dp)) {
        Text("✨ Testimonio", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
        Text(peticion.testimonio, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
fun TarjetaEstado(peticion: Peticion) {
    // For example, a contadorOrando of 3 gives "🙏 3 orando".
    Text(
        text = "🙏 ${peticion.contadorOrando} orando",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        fontWeight = FontWeight.SemiBold,
        fontSize = 12.sp
    )
}

/**
 * Only an ACTIVA request can be supported; the others name their state on the disabled button.
 */
@Composable
fun TarjetaApoyo(peticion: Peticion, esAutor: Boolean) {
    // State takes priority over authorship; for an ACTIVA request the author sees "Orar también"
    // and everyone else "Apoyar".
    val texto = when (peticion.estado.uppercase()) {
        "CONTESTADA" -> "Contestada"
        "CERRADA" -> "Cerrada"
        else -> if (esAutor) "Orar también" else "Apoyar"
    }
    // The text is used as it is; enabling or disabling happens on the button that contains it.
    Text(texto, fontSize = 12.sp, fontWeight = FontWeight.Bold)
}

@Composable
fun BtnEditarPeticion() {
    Text("Editar", fontSize = 12.sp)
}

@Composable
fun CustomDragHandle() {
    // Replaces the sheet's default handle with a 40 by 4 dp bar padded 12 dp above and below.
    Box(
        Modifier
            .padding(vertical = 12.dp)
            .width(40.dp)
            .height(4.dp)
            .background(MaterialTheme.colorScheme.outline, RoundedCornerShape(2.dp))
    )
}

@Composable
fun CerrarSheet() {
    // The content description gives screen readers a label for the icon-only close button.
    Icon(Icons.Default.Close, contentDescription = "Cerrar")
}

@Composable
fun EditDescripcion() {
    Text("Descripción")
}

@Composable
fun TxtTestimonio() {
    Text("¿Cómo respondió Dios?")
}

@Composable
fun ActualizarPeticion() {
    Text("Guardar cambios")
}

@Composable
fun EliminarConfirmarPeticion() {
    Text("¿Eliminar petición?")
}

@Composable
fun MsgEliminarPeticion() {
    // Shown as the body of the confirmation dialog before onEliminar is allowed to run.
    Text("La petición se borrará del muro de todo el grupo. Esta acción no se puede deshacer.")
}

@Composable
fun BtnEliminarPeticion() {
    Text("Eliminar petición")
}
