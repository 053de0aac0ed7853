/*
 * Pairs a category's display name with its icon text.
 */
package com.raldero.congregacion.ui.theme

data class ItemCategoria(val nombre: String, val icono: String)
