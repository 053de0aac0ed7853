/*
 * Runs the prayer-request wall for a group. Requests are fetched through MuroRepository into an
 * in-memory master list. What the screen shows comes from applying a type filter, a category and a
 * text query to that list, published as an EstadoMuro flow. Every successful write (create,
 * support, update, delete) reloads the master list and re-runs the filters with the last saved
 * selections. Creating a request, or marking one answered, also starts a separate coroutine that
 * notifies the group through NotificadorFCM, and a failure there is only logged.
 */
package com.raldero.congregacion.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.raldero.congregacion.local.AppDatabase
import com.raldero.congregacion.messaging.NotificadorFCM
import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.repository.MuroRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * AndroidViewModel supplies the Application, which is needed to open the database and to give the
 * repository and notifier a context.
 */
class MuroViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The application context lives as long as the app, so keeping it here does not hold on to any
     * screen.
     */
    private val context: Context = application.applicationContext

    private val database = AppDatabase.obtenerBaseDatos(application)
    /**
     * The repository is the only path to the data, and it is built on the database's request DAO.
     */
    private val repository = MuroRepository(context, database.peticionDao())

    // Copia en memoria de las peticiones para poder realizar los cruces de filtros
    private var listaMaestra: List<Peticion> = emptyList()

    /**
     * Starts as Cargando, so the UI shows loading until cargarMuro or a filter call publishes a
     * result.
     */
    private val _estadoMuro = MutableStateFlow<EstadoMuro>(EstadoMuro.Cargando)
    val estadoMuro: StateFlow<EstadoMuro> = _estadoMuro.asStateFlow()

    /**
     * Null means no pending error. Only subirIntencion writes it: it clears it before each attempt
     * and sets it on failure.
     */
    private val _mensajeErrorAccion = MutableStateFlow<String?>(null)
    val mensajeErrorAccion: StateFlow<String?> = _mensajeErrorAccion.asStateFlow()

    // --- VARIABLES DE FILTROS ---
    private val _filtroSeleccionado = MutableStateFlow(TipoFiltro.TODAS)
    val filtroSeleccionado: StateFlow<TipoFiltro> = _filtroSeleccionado.asStateFlow()

    /**
     * The literal "TODAS" means no category filtering, and aplicarFiltrosCruzados compares against
     * it exactly.
     */
    private val _categoriaSeleccionada = MutableStateFlow("TODAS")
    val categoriaSeleccionada: StateFlow<String> = _categoriaSeleccionada.asStateFlow()

    /**
     * A blank query skips text filtering entirely.
     */
    private val _textoBusqueda = MutableStateFlow("")
    val textoBusqueda: StateFlow<String> = _textoBusqueda.asStateFlow()

    // =====================================================================
    // FUNCIÓN PARA SABER EL TOTAL REAL DEL MURO (SIN FILTROS)
    // =====================================================================
    fun obtenerTotalMaestro(): Int {
        // Counts the unfiltered list. For example, with 10 loaded and 3 matching the filters, this
        // returns 10.
        return listaMaestra.size
    }

    // =====================================================================
    // CARGA INICIAL
    // =====================================================================
    fun cargarMuro(idGrupo: String, idUsuario: String) {
        // Cargando is set before the fetch, so any earlier list is replaced while loading. A fetch
        // exception becomes Error, with a fallback text when it has no localized message.
        viewModelScope.launch {
            _estadoMuro.value = EstadoMuro.Cargando
            try {
                // Obtenemos los datos del repositorio
                listaMaestra = repository.obtenerPeticionesHibridas(idGrupo)

                // Aplicamos los filtros sobre la data recibida
                aplicarFiltrosCruzados(idUsuario)
            } catch (e: Exception) {
                _estadoMuro.value = EstadoMuro.Error(e.localizedMessage ?: "Error al sincronizar datos")
            }
        }
    }

    // =====================================================================
    // FILTRADO EN MEMORIA
    // =====================================================================
    fun aplicarFiltrosCruzados(
        authUid: String,
        filtro: TipoFiltro = _filtroSeleccionado.value,
        categoria: String = _categoriaSeleccionada.value,
        query: String = _textoBusqueda.value
    ) {
        // The arguments are saved before anything else. They then become the defaults for later
        // calls that pass only authUid, so refreshes after actions keep the user's choices, even
        // when the list is empty.
        _filtroSeleccionado.value = filtro
        _categoriaSeleccionada.value = categoria
        _textoBusqueda.value = query

        // An empty master list gives Vacio whatever the filters are. A non-empty list that the
        // filters empty also ends in Vacio below.
        if (listaMaestra.isEmpty()) {
            _estadoMuro.value = EstadoMuro.Vacio
            return
        }

        var listaFiltrada = listaMaestra

        // 1. Filtrar por Tipo de Petición
        when (filtro) {
            TipoFiltro.MIS_PETICIONES -> {
                // Keeps only requests created by the given user id.
                listaFiltrada = listaFiltrada.filter { it.idUsuario == authUid }
            }
            TipoFiltro.MAS_APOYADAS -> {
                // Removes nothing and only reorders. For example, counts 2, 7, 5 become 7, 5, 2.
                // Ties keep master order, and the later filters preserve this order.
                listaFiltrada = listaFiltrada.sortedByDescending { it.contadorOrando }
            }
            TipoFiltro.TODAS -> { /* Cargar cruda */ }
        }

        // 2. Filtrar por Categoría Seleccionada
        if (categoria != "TODAS") {
            // Only the selection is uppercased, so stored categories must already be uppercase.
            // For example, "salud" matches a stored "SALUD" but not "Salud".
            listaFiltrada = listaFiltrada.filter { it.categoria == categoria.uppercase() }
        }

        // 3. Filtrar por Búsqueda de Texto (sin distinguir mayúsculas)
        if (query.isNotBlank()) {
            // A request passes if any of the three fields contains the query, ignoring case. The
            // query is not trimmed, so " ana" needs the leading space.
            listaFiltrada = listaFiltrada.filter {
                it.descripcion.contains(query, ignoreCase = true) ||
                        it.nombreCreador.contains(query, ignoreCase = true) ||
                        it.motivoPor.contains(query, ignoreCase = true)
            }
        }

        _estadoMuro.value = if (listaFiltrada.isEmpty()) {
            EstadoMuro.Vacio
        } else {
            EstadoMuro.Exito(listaFiltrada)
        }
    }

    // =====================================================================
    // CREAR NUEVA INTENCIÓN
    // =====================================================================
    fun subirIntencion(usuario: Usuario, motivoPor: String, categoria: String, descripcion: String) {
        // A blank description or motive returns silently, with no state change and no error
        // message. The category is not checked.
        if (descripcion.isBlank() || motivoPor.isBlank()) return

        viewModelScope.launch {
            _mensajeErrorAccion.value = null
            
            // Llamada al repositorio para crear la petición
            val resultado = repository.crearPeticion(
                idGrupo = usuario.idGrupo,
                idUsuario = usuario.idUsuario,
                nombre = usuario.nombreCompleto,
                motivoPor = motivoPor,
                categoria = categoria,
                descripcion = descripcion
            )

            // On failure the wall is left as it was: there is no reload and no notification.
            if (resultado.isFailure) {
                _mensajeErrorAccion.value = resultado.exceptionOrNull()?.localizedMessage ?: "Error al publicar"
            } else {
                // --- LÓGICA DE NOTIFICACIÓN AL GRUPO (FCM) ---
                // Corrutina independiente en el scope del ViewModel
                viewModelScope.launch {
                    // The notification runs in its own coroutine, so the reload below does not
                    // wait for it. Catching here keeps a send failure from reaching the scope.
                    try {
                        val titulo = "🙏 Nueva petición de oración"
                        val cuerpo = "${usuario.nombreCompleto} pide apoyo por: $motivoPor"
                        NotificadorFCM.enviarNotificacionAlGrupo(context, usuario.idGrupo, titulo, cuerpo)
                    } catch (e: Exception) {
                        android.util.Log.e("FCM_VM", "Fallo al enviar notificación de nueva intención", e)
                    }
                }

                // Refrescamos los datos inmediatamente desde el repositorio
                listaMaestra = repository.obtenerPeticionesHibridas(usuario.idGrupo)
                // Only the user id is passed, so the saved filter, category and query are
                // reapplied to the fresh list.
                aplicarFiltrosCruzados(usuario.idUsuario)
            }
        }
    }

    // =====================================================================
    // APOYAR ORACIÓN
    // =====================================================================
    fun apoyarOracion(idPeticion: String, usuario: Usuario) {
        viewModelScope.launch {
            // If joining fails, nothing changes and no message is published.
            val resultado = repository.unirseAOracion(idPeticion)
            if (resultado.isSuccess) {
                listaMaestra = repository.obtenerPeticionesHibridas(usuario.idGrupo)
                aplicarFiltrosCruzados(usuario.idUsuario)
            }
        }
    }

    fun actualizarPeticionOpciones(idPeticion: String, nuevaDescripcion: String, nuevoEstado: String, testimonio: String, idGrupo: String, idUsuario: String) {
        viewModelScope.launch {
            try {
                // Actualizamos la petición en el repositorio
                val resultado = repository.actualizarPeticion(
                    idPeticion = idPeticion,
                    descripcion = nuevaDescripcion,
                    estado = nuevoEstado,
                    testimonio = testimonio
                )

                if (resultado.isFailure) {
                    // A failed save replaces the wall with Error and stops before the notification
                    // and the reload.
                    _estadoMuro.value = EstadoMuro.Error("No se pudo guardar en red: ${resultado.exceptionOrNull()?.localizedMessage ?: "Error al actualizar en red"}")
                    return@launch
                }

                // --- DISPARADOR DE NOTIFICACIÓN AL GRUPO CUANDO SE CONTESTA LA ORACIÓN ---
                if (nuevoEstado.uppercase() == "CONTESTADA") {
                    // The motive is read from the master list before it is reloaded. If the id is
                    // not found, the fallback text is used.
                    val peticionActual = listaMaestra.find { it.idPeticion == idPeticion }
                    val motivo = peticionActual?.motivoPor ?: "una carga"

                    // Corrutina independiente en el scope del ViewModel
                    viewModelScope.launch {
                        try {
                            val titulo = "✨ ¡Oración Contestada!"
                            val cuerpo = "La petición por \"$motivo\" ha sido respondida. ¡Demos gracias!"
                            NotificadorFCM.enviarNotificacionAlGrupo(context, idGrupo, titulo, cuerpo)
                        } catch (e: Exception) {
                            android.util.Log.e("FCM_VM", "Fallo al enviar notificación de oración contestada", e)
                        }
                    }
                }

                // Recarga de datos actualizados
                listaMaestra = repository.obtenerPeticionesHibridas(idGrupo)
                // Passes the saved selections explicitly, which gives the same result as relying
                // on the defaults.
                aplicarFiltrosCruzados(
                    authUid = idUsuario,
                    filtro = _filtroSeleccionado.value,
                    categoria = _categoriaSeleccionada.value,
                    query = _textoBusqueda.value
                )
            } catch (e: Exception) {
                // Any exception, including one from the reload, turns the whole wall into an Error
                // state.
                _estadoMuro.value = EstadoMuro.Error("Error en la operación: ${e.message}")
            }
        }
    }

    fun eliminarPeticion(idPeticion: String, usuario: Usuario) {
        viewModelScope.launch {
            try {
                val resultado = repository.eliminarPeticion(idPeticion)
                if (resultado.isFailure) {
                    // As with updates, a failed delete shows Error in place of the list and skips
                    // the reload.
                    _estadoMuro.value = EstadoMuro.Error("No se pudo eliminar: ${resultado.exceptionOrNull()?.message}")
                    return@launch
                }
                listaMaestra = repository.obtenerPeticionesHibridas(usuario.idGrupo)
                // The deleted request drops out because the list is fetched again, not removed
                // locally.
                aplicarFiltrosCruzados(usuario.idUsuario)
            } catch (e: Exception) {
                _estadoMuro.value = EstadoMuro.Error("Error al eliminar: ${e.message}")
            }
        }
    }
}
