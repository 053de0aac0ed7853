/*
 * Draws a back-arrow icon button that runs the stored onVolver callback when tapped.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Called from inside a composable lambda: `{ InformesVolverButton(onVolver)() }`.
 */
internal class InformesVolverButton(
    private val onVolver: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // onVolver goes straight to onClick, so the button adds no behaviour of its own; the
        // content description labels the icon for accessibility services.
        IconButton(onClick = onVolver) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
        }
    }
}
