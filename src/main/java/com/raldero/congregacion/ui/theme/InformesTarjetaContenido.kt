/*
 * Lays out the answered-prayer rate as a stacked, centred column: a title, a large percentage, a
 * rounded progress bar and a summary sentence. None of the three values is computed here, so the
 * percentage is not derived from the two counts and callers must keep them consistent.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class InformesTarjetaContenido(
    private val porcentajeRespondidas: Int,
    private val totalPeticiones: Int,
    private val contestadas: Int,
) {
    /**
     * The ColumnScope receiver ties this to a Column-based slot such as a Card's content; the body
     * then draws its own 20dp-padded Column inside it.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Tasa de Oraciones Contestadas", color = MaterialTheme.colorScheme.onPrimaryContainer, style = MaterialTheme.typography.labelLarge)
            Spacer(modifier = Modifier.height(4.dp))
            // The percentage is printed as given with a percent sign, so 75 shows as "75%".
            Text("$porcentajeRespondidas%", fontSize = 36.sp, fontWeight = FontWeight.Black, color = MaterialTheme.colorScheme.primary)

            Spacer(modifier = Modifier.height(8.dp))
            // Progress is passed as a lambda, so it is read when the indicator draws;
            // percentageToFloat converts the whole-number percentage to the Float fraction the
            // indicator takes, where 1f is a full bar.
            LinearProgressIndicator(
                progress = { percentageToFloat(porcentajeRespondidas) },
                modifier = Modifier.fillMaxWidth().height(8.dp),
                color = MaterialTheme.colorScheme.primary,
                trackColor = MaterialTheme.colorScheme.surfaceVariant,
                strokeCap = androidx.compose.ui.graphics.StrokeCap.Round,
            )
            Spacer(modifier = Modifier.height(6.dp))
            // The counts are inserted as given; with 12 and 9 the line reads "¡De 12 motivos
            // presentados, Dios ha respondido 9!".
            Text(
                "¡De $totalPeticiones motivos presentados, Dios ha respondido $contestadas!",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onPrimaryContainer.copy(alpha = 0.8f),
                textAlign = TextAlign.Center,
            )
        }
    }
}
