package com.raldero.congregacion.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Implements a composable function type, so an instance can fill any () -> Unit slot.
 */
internal class InformesVolverButton(
    private val onVolver: () -> Unit,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        IconButton(onClick = onVolver) {
            // Screen readers announce "Volver", since the icon alone carries no text.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver")
        }
    }
}
