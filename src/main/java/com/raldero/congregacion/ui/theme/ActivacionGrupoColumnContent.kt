package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldero.congregacion.viewmodel.AuthViewModel

/**
 * Input text and acceptance are written here; the other states are only read, and the view model
 * clears duplicate errors.
 */
private class ActivacionGrupoColumnContent(
    private val viewModel: AuthViewModel,
    private val sugerenciaGrupo: State<String?>,
    private val nombreGrupoInput: MutableState<String>,
    private val cargando: State<Boolean>,
    private val nombreAceptado: MutableState<Boolean>,
    private val grupoDuplicado: State<Boolean>,
    private val mensajeError: State<String?>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "1. Ingresá el nombre de tu Grupo o Iglesia",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))

            // Every edit drops a prior acceptance and clears duplicate errors, so a name accepted
            // earlier must be confirmed again and a stale duplicate warning never refers to new
            // text.
            OutlinedTextField(
                value = nombreGrupoInput.value,
                onValueChange = {
                    nombreGrupoInput.value = it
                    nombreAceptado.value = false
                    viewModel.limpiarErroresDeDuplicado()
                },
                enabled = !cargando.value,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nombre de tu Grupo") },
                placeholder = { Text("Ej: Grupo Central, Iglesia San Pablo") },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
                singleLine = true
            )

            // The warning and suggestion button need both the duplicate flag and a non-null
            // suggestion.
            if (grupoDuplicado.value && sugerenciaGrupo.value != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Warning,
                        contentDescription = "Duplicado",
                        tint = MaterialTheme.colorScheme.error
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "El nombre ya existe. ¿Te sirve: '${sugerenciaGrupo.value}'?",
                        color = MaterialTheme.colorScheme.error,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // Picking the suggestion counts as an edit: acceptance resets and duplicate errors
                // clear, so the user still has to accept it. A null suggestion at click time
                // writes an empty string, which hides the accept button.
                Button(
                    onClick = {
                        nombreGrupoInput.value = sugerenciaGrupo.value ?: ""
                        nombreAceptado.value = false
                        viewModel.limpiarErroresDeDuplicado()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer,
                        contentColor = MaterialTheme.colorScheme.onErrorContainer
                    )
                ) {
                    Text("Usar: '${sugerenciaGrupo.value}'", fontWeight = FontWeight.Bold)
                }
            }

            // While the duplicate flag is set, only the duplicate warning may speak; the general
            // error is suppressed so both never show together.
            if (mensajeError.value != null && !grupoDuplicado.value) {
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = mensajeError.value ?: "",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp
                )
            }

            // The accept button appears only for non-blank input with no duplicate flag, and
            // disappears once tapped until the next edit or suggestion pick resets nombreAceptado.
            if (!nombreAceptado.value && nombreGrupoInput.value.isNotBlank() && !grupoDuplicado.value) {
                Spacer(modifier = Modifier.height(12.dp))
                Button(
                    onClick = { nombreAceptado.value = true },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Aceptar nombre del Grupo")
                }
            }
        }
    }
}
