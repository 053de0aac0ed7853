/*
 * Draws two equal-width metric tiles side by side inside a lazy list item: the total request count
 * and the answered count, both fixed at construction and turned into text only when the row is
 * composed.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class InformesMetricasRow(
    private val totalPeticiones: Int,
    private val contestadas: Int,
) {
    /**
     * The LazyItemScope receiver means this can only be called from inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth()
        ) {
            // Both tiles take weight 1f, so they split the width left after the 12dp gap evenly;
            // in a 360dp row each gets 174dp.
            TarjetaMetricaPequeña(
                label = "Peticiones Totales",
                value = totalPeticiones.toString(),
                color = MaterialTheme.colorScheme.surfaceVariant,
                modifier = Modifier.weight(1f)
            )
            // Fixed colours replace the theme here, so this tile keeps its green look in any
            // colour scheme.
            TarjetaMetricaPequeña(
                label = "Respuestas ✨",
                value = contestadas.toString(),
                color = Color(0xFFE8F5E9),
                textColor = Color(0xFF2E7D32),
                modifier = Modifier.weight(1f)
            )
        }
    }
}
