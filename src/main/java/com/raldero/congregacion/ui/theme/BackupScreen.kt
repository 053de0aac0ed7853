package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Export and import of the wall's local copy, opened from the drawer. */
@Composable
fun BackupScreen(onExportarBackup: () -> Unit, onImportarBackup: () -> Unit, onCerrar: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("💾 Copia de seguridad", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Exportá las peticiones guardadas en este teléfono a un archivo para compartirlo (por ejemplo, por WhatsApp), " +
                "o importá un archivo exportado antes para recuperarlas. Al exportar, la app se cierra para proteger la copia.",
            textAlign = TextAlign.Center
        )
        Button(onClick = onExportarBackup, modifier = Modifier.fillMaxWidth()) { Text("Exportar copia") }
        OutlinedButton(onClick = onImportarBackup, modifier = Modifier.fillMaxWidth()) { Text("Importar copia") }
        TextButton(onClick = onCerrar) { Text("Volver al muro") }
    }
}
