package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.EstadoMuro
import com.raldero.congregacion.viewmodel.MuroViewModel
import com.raldero.congregacion.viewmodel.TipoFiltro

/** Opens the new-request modal. */
@Composable
fun MuroFab(mostrarModalCrear: MutableState<Boolean>) {
    FloatingActionButton(onClick = { mostrarModalCrear.value = true }) {
        Icon(Icons.Default.Add, contentDescription = "Nueva petición")
    }
}

/**
 * The filters on top, then the wall by its state. The status chip is applied here, on the list
 * the view model has already filtered by type, category and text.
 */
@Composable
fun MuroListado(
    muroViewModel: MuroViewModel,
    usuario: Usuario,
    filtroSeleccionado: State<TipoFiltro>,
    textoBusqueda: State<String>,
    estadoFiltroSeleccionado: MutableState<String>,
    estadoMuro: State<EstadoMuro>,
    peticionAActualizar: MutableState<Peticion?>,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxSize()) {
        MuroScreenFilterContent(muroViewModel, usuario, filtroSeleccionado, textoBusqueda, estadoFiltroSeleccionado)

        val estado = estadoMuro.value
        val lista = (estado as? EstadoMuro.Exito)?.lista.orEmpty()
            .filter { estadoFiltroSeleccionado.value.isEmpty() || it.estado.uppercase() == estadoFiltroSeleccionado.value }
        when {
            estado is EstadoMuro.Cargando -> MuroMensaje { CircularProgressIndicator() }
            estado is EstadoMuro.Error -> MuroMensaje { Text(estado.mensaje, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center) }
            lista.isEmpty() -> MuroMensaje {
                Text(
                    if (muroViewModel.obtenerTotalMaestro() == 0) "Tu grupo todavía no tiene peticiones. ¡Publicá la primera con el botón +!"
                    else "Ninguna petición coincide con la búsqueda o los filtros elegidos.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
            }
            else -> LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 88.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                val tarjeta = MuroScreenItem(lista, usuario, muroViewModel, peticionAActualizar)
                items(lista.size, key = { lista[it].idPeticion }) { tarjeta(this, it) }
            }
        }
    }
}

@Composable
private fun MuroMensaje(contenido: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) { contenido() }
}
