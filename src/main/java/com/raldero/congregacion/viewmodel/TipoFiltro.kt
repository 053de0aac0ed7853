package com.raldero.congregacion.viewmodel

/**
 * Closed set of three filter choices, matched by identity in a when.
 */
enum class TipoFiltro { TODAS, MIS_PETICIONES, MAS_APOYADAS }
