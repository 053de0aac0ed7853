package com.raldero.congregacion.viewmodel

/**
 * Closed set of screens the app can show, so a when over it can cover every case without an else
 * branch.
 */
sealed class EstadoPantalla {
    object Intro : EstadoPantalla()
    object Registro : EstadoPantalla()
    object ActivacionIglesia : EstadoPantalla()
    object Espera : EstadoPantalla()
    object GestionMiembros : EstadoPantalla()
    object Muro : EstadoPantalla()
    object CambiarPassword : EstadoPantalla()
    object Cargando : EstadoPantalla()
    object Informes : EstadoPantalla()
}
