/*
 * Holds fixed Compose colors: a light 80 trio and a darker 40 trio.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Literals are ARGB, so the leading FF makes each color fully opaque.
 */
val Purple80     = Color(0xFFD0BCFF)
val PurpleGrey80 = Color(0xFFCCC2DC)
val Pink80       = Color(0xFFEFB8C8)

val Purple40     = Color(0xFF6650A4)
val PurpleGrey40 = Color(0xFF625B71)
val Pink40       = Color(0xFF7D5260)
