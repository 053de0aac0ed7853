/*
 * Wraps the answered-rate content in a full-width, rounded card tinted with the theme's primary
 * container, and passes its three numbers through unchanged.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Card's content slot expects a ColumnScope lambda, which draws an InformesTarjetaContenido.
 */
internal class InformesTarjetaCard(
    private val porcentajeRespondidas: Int,
    private val totalPeticiones: Int,
    private val contestadas: Int,
) {
    /**
     * The LazyItemScope receiver limits this to lazy list item blocks, the same way as the metrics
     * row.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // A new InformesTarjetaContenido is built each time the content slot composes, so it
        // always reflects this card's values; the slot's ColumnScope is the receiver its invoke
        // needs.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
            content = {
                with(InformesTarjetaContenido(
                    porcentajeRespondidas = porcentajeRespondidas,
                    totalPeticiones = totalPeticiones,
                    contestadas = contestadas,
                )) { invoke() }
            }
        )
    }
}
