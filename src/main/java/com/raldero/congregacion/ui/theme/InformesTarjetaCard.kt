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
 * Card's content slot expects a ColumnScope lambda. InformesTarjetaContenido implements that type,
 * so an instance is passed directly.
 */
internal class InformesTarjetaCard(
    private val porcentajeRespondidas: Int,
    private val totalPeticiones: Int,
    private val contestadas: Int,
) : @Composable (LazyItemScope.() -> Unit) {
    @Composable
    override fun LazyItemScope.invoke() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
            content = InformesTarjetaContenido(
                porcentajeRespondidas = porcentajeRespondidas,
                totalPeticiones = totalPeticiones,
                contestadas = contestadas,
            )
        )
    }
}
