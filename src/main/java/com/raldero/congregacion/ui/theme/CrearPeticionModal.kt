/*
 * Shows a full-height modal bottom sheet where the user picks one category from a chip row, types
 * a single-line reason and a longer description, and publishes them through onPublicar. All form
 * values are held in remembered state local to this composable, so they start fresh each time it
 * enters composition. The close icon and any outside dismissal both go through onDismiss, and
 * publishing does not close the sheet by itself.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldero.congregacion.model.Usuario

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CrearPeticionModal(usuarioActual: Usuario, onDismiss: () -> Unit, onPublicar: (String, String, String) -> Unit) {
    // Skipping the partially expanded state makes the sheet open at full height, so the fields and
    // the publish button are visible without dragging.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var motivoPor by remember { mutableStateOf("") }
    var descripcion by remember { mutableStateOf("") }
    // The list is remembered so it is built once per composition. Only nombre is passed on when
    // publishing, while icono is used only in the chip label.
    val categorias = remember { listOf(ItemCategoria("SALUD", "🩺"), ItemCategoria("FAMILIA", "🏠"), ItemCategoria("FINANZAS", "💰"), ItemCategoria("TRABAJO", "💼"), ItemCategoria("JUVENTUD", "🙌"), ItemCategoria("OTROS", "🙏")) }
    // Starts on the first entry, so a category is always selected (SALUD until another chip is
    // tapped).
    var categoriaSeleccionada by remember { mutableStateOf(categorias.first().nombre) }

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, dragHandle = { BottomSheetDefaults.DragHandle() }) {
        // Vertical scrolling keeps the button reachable when the keyboard or a small screen cuts
        // the column short.
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("Nueva Petición de Oración", style = MaterialTheme.typography.titleLarge)
                IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = null) }
            }
            Text("Selecciona una Categoría", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            LazyRow(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Selection compares names, and a tap only assigns a name, so exactly one chip is
                // selected at a time. Tapping the already selected chip leaves it selected.
                items(categorias) { itemCategoria -> FilterChip(selected = itemCategoria.nombre == categoriaSeleccionada, onClick = { categoriaSeleccionada = itemCategoria.nombre }, label = { Text("${itemCategoria.icono} ${itemCategoria.nombre}") }) }
            }
            Text("Detalles de la Intención", style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            OutlinedTextField(value = motivoPor, onValueChange = { motivoPor = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Motivo") }, placeholder = { Text("¿Por quién oramos?") }, singleLine = true, shape = MaterialTheme.shapes.medium)
            // Starts at least 120dp tall and grows up to six lines before scrolling internally.
            OutlinedTextField(value = descripcion, onValueChange = { descripcion = it }, modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp), label = { Text("Descripción") }, placeholder = { Text("Describe tu petición") }, singleLine = false, maxLines = 6, shape = MaterialTheme.shapes.medium)
            Spacer(Modifier.height(8.dp))
            // The button is enabled only when both texts are non-blank, so whitespace-only input
            // such as "  " keeps it disabled. The same check inside onClick guards the call.
            // Values are sent untrimmed in the order motivo, category name, descripcion.
            Button(onClick = { if (motivoPor.isNotBlank() && descripcion.isNotBlank()) onPublicar(motivoPor, categoriaSeleccionada, descripcion) }, modifier = Modifier.fillMaxWidth(), enabled = motivoPor.isNotBlank() && descripcion.isNotBlank(), shape = MaterialTheme.shapes.medium) { Text("Publicar") }
        }
    }
}
