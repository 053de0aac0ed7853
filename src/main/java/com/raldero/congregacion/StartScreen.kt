/*
 * Closed set of four singleton start states, so an exhaustive when needs no else branch.
 */
package com.raldero.congregacion

sealed class StartScreen {
    object Loading : StartScreen()
    object Tutorial : StartScreen()
    object Login : StartScreen()
    object Muro : StartScreen()
}
