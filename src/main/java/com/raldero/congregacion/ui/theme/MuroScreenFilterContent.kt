/*
 * Draws the wall's filter bar: a search field, a row of status chips and a row of type chips. The
 * field and the type chips call aplicarFiltrosCruzados with the user's id and the one value that
 * changed. Their displayed state comes back only through the read-only State parameters, so
 * nothing changes on screen until those states update. The status selection works differently: it
 * is written straight into the caller's MutableState and is never passed to the view model here,
 * so the caller has to apply it.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.MuroViewModel
import com.raldero.congregacion.viewmodel.TipoFiltro

/**
 * An empty string in estadoFiltroSeleccionado means no status is selected; the caller owns this
 * state and reads it back.
 */
@Composable
fun MuroScreenFilterContent(
    muroViewModel: MuroViewModel,
    usuario: Usuario,
    filtroSeleccionado: State<TipoFiltro>,
    textoBusqueda: State<String>,
    estadoFiltroSeleccionado: MutableState<String>
) {
    // Bloque de Filtros: Buscador, Filtrar por Estado y por Tipo
    Column(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // La barrita de buscar
        OutlinedTextField(
            value = textoBusqueda.value,
            onValueChange = { texto ->
                muroViewModel.aplicarFiltrosCruzados(usuario.idUsuario, query = texto)
            },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Buscar por persona, familia o palabra clave...", fontSize = 14.sp) },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Buscar") },
            singleLine = true,
            shape = RoundedCornerShape(24.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor   = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                unfocusedBorderColor    = Color.Transparent
            )
        )

        // Filtro de Estatus por pildoritas (Chips)
        val listaEstatus = listOf("ACTIVA", "CONTESTADA", "CERRADA")
        // Selection is decided by exact string equality between each status and the stored value.
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // No key is given, so each status chip is identified by its position in listaEstatus.
            items(listaEstatus) { estado ->
                val seleccionado = estadoFiltroSeleccionado.value == estado
                // Tapping the selected chip stores an empty string and tapping another replaces
                // the value, so at most one status is active; e.g. with CONTESTADA stored, tapping
                // CONTESTADA stores "" and tapping CERRADA stores CERRADA.
                FilterChip(
                    selected = seleccionado,
                    onClick = {
                        estadoFiltroSeleccionado.value = if (seleccionado) "" else estado
                    },
                    label = { Text(estado, fontSize = 12.sp) }
                )
            }
        }

        // Los 3 filtros por tipo
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Type chips pass only the filter argument and no query, and tapping the already
            // selected chip sends the same filter again rather than clearing it, unlike the status
            // chips.
            item {
                FilterChip(
                    selected = filtroSeleccionado.value == TipoFiltro.TODAS,
                    onClick = { muroViewModel.aplicarFiltrosCruzados(usuario.idUsuario, filtro = TipoFiltro.TODAS) },
                    label = { Text("Todas", fontSize = 12.sp) }
                )
            }
            // Has no local selection state; the highlight moves here only after filtroSeleccionado
            // reports MIS_PETICIONES.
            item {
                FilterChip(
                    selected = filtroSeleccionado.value == TipoFiltro.MIS_PETICIONES,
                    onClick = { muroViewModel.aplicarFiltrosCruzados(usuario.idUsuario, filtro = TipoFiltro.MIS_PETICIONES) },
                    label = { Text("Mis peticiones", fontSize = 12.sp) }
                )
            }
            // Exactly one type chip is highlighted whenever filtroSeleccionado holds one of these
            // three values.
            item {
                FilterChip(
                    selected = filtroSeleccionado.value == TipoFiltro.MAS_APOYADAS,
                    onClick = { muroViewModel.aplicarFiltrosCruzados(usuario.idUsuario, filtro = TipoFiltro.MAS_APOYADAS) },
                    label = { Text("Más apoyadas", fontSize = 12.sp) }
                )
            }
        }
    }
}
