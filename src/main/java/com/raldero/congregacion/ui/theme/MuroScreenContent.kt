/*
 * Renders the wall screen from state holders passed in by the caller, choosing between the backup
 * screen and a Scaffold with top bar, floating button and listing. While the Scaffold is shown, a
 * true mostrarModalCrear adds the create modal and a non-null peticionAActualizar adds the edit
 * modal for that petition. The two checks are independent, so both modals can be composed in the
 * same pass. Each modal callback hands its work to MuroViewModel and then resets its own state
 * holder, which removes the modal on the next recomposition.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.EstadoMuro
import com.raldero.congregacion.viewmodel.MuroViewModel
import com.raldero.congregacion.viewmodel.TipoFiltro

import kotlinx.coroutines.CoroutineScope

/**
 * Holds the callbacks, the view model and the shared state holders; it is rendered by calling the
 * instance as a composable, which reads those holders on every recomposition.
 */
internal class MuroScreenContent(
    private val onExportarBackup: () -> Unit,
    private val onImportarBackup: () -> Unit,
    private val usuario: Usuario,
    private val muroViewModel: MuroViewModel,
    private val mostrarPantallaBackup: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onNavegarGestionMiembros: () -> Unit,
    private val mostrarModalCrear: MutableState<Boolean>,
    private val filtroSeleccionado: State<TipoFiltro>,
    private val textoBusqueda: State<String>,
    private val estadoFiltroSeleccionado: MutableState<String>,
    private val estadoMuro: State<EstadoMuro>,
    private val peticionAActualizar: MutableState<Peticion?>,
) {

    @Composable
    operator fun invoke() {
        // While true, the backup screen replaces the whole wall, so no Scaffold or modal is
        // composed.
        if (mostrarPantallaBackup.value) {
            // Keyed on the incoming callback, so the wrapper is rebuilt only when the caller
            // passes a different lambda instance.
            val onExportar = remember(onExportarBackup) { { onExportarBackup() } }
            val onImportar = remember(onImportarBackup) { { onImportarBackup() } }
            // Has no key, so the lambda from the first composition is kept and writes false to the
            // holder it captured then.
            val onCerrar = remember { { mostrarPantallaBackup.value = false } }

            BackupScreen(
                onExportarBackup = onExportar,
                onImportarBackup = onImportar,
                onCerrar = onCerrar,
            )
        } else {
            // MuroTopBarContent is built and then called right away by the trailing ().
            Scaffold(
                topBar = {
                    MuroTopBarContent(
                        coroutineScope = coroutineScope,
                        drawerState = drawerState,
                        usuario = usuario,
                        onNavegarGestionMiembros = onNavegarGestionMiembros,
                    )()
                },
                floatingActionButton = {
                    MuroFab(mostrarModalCrear = mostrarModalCrear)
                },
                content = { padding ->
                    MuroListado(
                        muroViewModel = muroViewModel,
                        usuario = usuario,
                        filtroSeleccionado = filtroSeleccionado,
                        textoBusqueda = textoBusqueda,
                        estadoFiltroSeleccionado = estadoFiltroSeleccionado,
                        estadoMuro = estadoMuro,
                        peticionAActualizar = peticionAActualizar,
                        modifier = Modifier.padding(padding),
                    )
                },
            )

            if (mostrarModalCrear.value) {
                val onCerrarModal = remember {
                    { mostrarModalCrear.value = false }
                }
                // Keyed on view model and user, so publishing uses the current user; the modal is
                // closed right after subirIntencion is called, without waiting for any result.
                val onCrear = remember(muroViewModel, usuario) {
                    { motivo: String, cat: String, desc: String ->
                        muroViewModel.subirIntencion(usuario, motivo, cat, desc)
                        mostrarModalCrear.value = false
                    }
                }

                CrearPeticionModal(
                    usuarioActual = usuario,
                    onDismiss = onCerrarModal,
                    onPublicar = onCrear,
                )
            }

            // The edit modal exists only while a petition is selected; setting the holder to null
            // is what closes it.
            peticionAActualizar.value?.let { peticion ->
                // Reinicia el estado del modal cuando cambia la petición editada
                key(peticion.idPeticion) {
                    // These remembered values live inside the key block, so they reset when
                    // idPeticion changes.
                    val onCerrarEdicion = remember {
                        { peticionAActualizar.value = null }
                    }
                    // Forwards the three edited fields to actualizarPeticionOpciones, which reads
                    // the selected petition from the holder at call time rather than from the
                    // captured peticion.
                    val onGuardarEdicion = remember(muroViewModel, usuario) {
                        { desc: String, est: String, test: String ->
                            actualizarPeticionOpciones(
                                model = muroViewModel,
                                usuario = usuario,
                                state = peticionAActualizar,
                                desc = desc,
                                est = est,
                                test = test,
                            )
                        }
                    }
                    val onEliminarEdicion = remember(muroViewModel, usuario) {
                        {
                            eliminarPeticionSeleccionada(
                                model = muroViewModel,
                                usuario = usuario,
                                state = peticionAActualizar,
                            )
                        }
                    }

                    EditarPeticionModal(
                        peticion = peticion,
                        onDismiss = onCerrarEdicion,
                        onGuardar = onGuardarEdicion,
                        onEliminar = onEliminarEdicion,
                    )
                }
            }
        }
    }

    /**
     * Precondition: state.value must be non-null, or the !! throws NullPointerException; it is
     * called only from the edit modal, which exists only while a petition is selected. It sends
     * the petition id, the edited fields and the user's group and user ids to the view model.
     */
    private fun actualizarPeticionOpciones(
        model: MuroViewModel,
        usuario: Usuario,
        state: MutableState<Peticion?>,
        desc: String,
        est: String,
        test: String,
    ) {
        val peticion = state.value!!
        model.actualizarPeticionOpciones(
            peticion.idPeticion,
            desc,
            est,
            test,
            usuario.idGrupo,
            usuario.idUsuario,
        )
        // Clearing the selection after the update closes the edit modal.
        state.value = null
    }

    /**
     * Same pattern as the update: it needs a selected petition and clears it afterwards, but it
     * passes the whole Usuario to the view model instead of separate ids.
     */
    private fun eliminarPeticionSeleccionada(
        model: MuroViewModel,
        usuario: Usuario,
        state: MutableState<Peticion?>,
    ) {
        val peticion = state.value!!
        model.eliminarPeticion(peticion.idPeticion, usuario)
        state.value = null
    }
}
