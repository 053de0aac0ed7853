/*
 * Draws the petition's motive line with a fixed prefix in front of motivoPor, in semibold
 * bodyMedium text with the theme's onSurfaceVariant colour.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.raldero.congregacion.model.Peticion

internal class TarjetaPeticionMotivo(
    private val peticion: Peticion,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "🎯 Oramos por: " + peticion.motivoPor,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}
