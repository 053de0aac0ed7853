/*
 * Draws a small bold category label made of the emoji, one space and the petition's category; for
 * example, emoji "E" with category "Salud" gives "E Salud". Its colour comes from the theme's
 * onSecondaryContainer.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.raldero.congregacion.model.Peticion

internal class TarjetaPeticionCategoria(
    private val emojiCategoria: String,
    private val peticion: Peticion,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = emojiCategoria + " " + peticion.categoria,
            fontWeight = FontWeight.Bold,
            fontSize = 10.sp,
            color = MaterialTheme.colorScheme.onSecondaryContainer,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        )
    }
}
