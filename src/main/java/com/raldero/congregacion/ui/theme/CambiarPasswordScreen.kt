package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.raldero.congregacion.viewmodel.AuthViewModel

@Composable
fun CambiarPasswordScreen(viewModel: AuthViewModel, onVolver: () -> Unit) {
    var actual by remember { mutableStateOf("") }
    var nuevo by remember { mutableStateOf("") }
    var enviando by remember { mutableStateOf(false) }
    // The message and whether it reports success, as actualizarPasswordEnFirebase returns them.
    var resultado by remember { mutableStateOf<Pair<Boolean, String>?>(null) }

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("🔒 Cambiar contraseña", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = actual, onValueChange = { actual = it }, label = { Text("Contraseña actual") },
            visualTransformation = PasswordVisualTransformation(), singleLine = true, modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = nuevo, onValueChange = { nuevo = it }, label = { Text("Contraseña nueva") },
            visualTransformation = PasswordVisualTransformation(), singleLine = true, modifier = Modifier.fillMaxWidth()
        )
        resultado?.let { (exito, mensaje) ->
            Text(mensaje, color = if (exito) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error)
        }
        Button(
            onClick = {
                enviando = true
                viewModel.actualizarPasswordEnFirebase(actual, nuevo) { exito, mensaje ->
                    enviando = false
                    resultado = exito to mensaje
                }
            },
            enabled = !enviando && actual.isNotBlank() && nuevo.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Actualizar contraseña") }
        TextButton(onClick = onVolver) { Text("Volver al muro") }
    }
}
