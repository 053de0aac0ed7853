/*
 * Shows a card where the user types a courtesy activation code and asks AuthViewModel to activate
 * a group. The class keeps no state of its own. The code text, the group name and the loading flag
 * are Compose states owned by the caller, and the card reads them on every recomposition but
 * writes only the code text. On click, an expected token is built from the current date and passed
 * to the view model together with the cleaned-up user input and the proposed group name.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedButton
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

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The group name state is only read here, so it must be filled in elsewhere before the button can
 * enable.
 */
class ActivacionGrupoCardContent(
    private val viewModel: AuthViewModel,
    private val codigoInvitacion: MutableState<String>,
    private val cargando: State<Boolean>,
    private val nombreGrupoInput: MutableState<String>
) {
    /**
     * Being an extension on AnimatedVisibilityScope, this can only be called inside an
     * AnimatedVisibility content block, even though the body uses nothing from that scope.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer
            )
        ) {
            // The column centers its children, but the header row fills the full width, so the
            // icon and title stay aligned to the start.
            Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.DateRange, contentDescription = "Código", tint = MaterialTheme.colorScheme.onSecondaryContainer)
                    Spacer(Modifier.width(8.dp))
                    Text("Código de Cortesía", color = MaterialTheme.colorScheme.onSecondaryContainer, fontWeight = FontWeight.Bold, fontSize = 16.sp)
                }
                Text("Si contás con un código de activación matemática provisto por el desarrollador, ingresalo acá:",
                    color = MaterialTheme.colorScheme.onSecondaryContainer, fontSize = 13.sp, modifier = Modifier.padding(vertical = 8.dp))

                // The field is disabled while cargando is true, so the code cannot change during a
                // pending request. Character capitalization on the keyboard is only a hint, which
                // is why the click handler uppercases the input again.
                OutlinedTextField(
                    value = codigoInvitacion.value,
                    onValueChange = { codigoInvitacion.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !cargando.value,
                    label = { Text("Código") },
                    placeholder = { Text("Ingresá el código") },
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    singleLine = true
                )
                Spacer(Modifier.height(12.dp))
                // The token is built from the device clock and default time zone at the moment of
                // the click, so it changes at local midnight. The entered code is trimmed and
                // uppercased before it is sent, so its case lines up with the uppercase token. The
                // button stays disabled until both the code and the group name contain
                // non-whitespace text and nothing is loading.
                ElevatedButton(
                    onClick = {
                        // Código esperado: "MANOS" seguido de la fecha actual (ddMM) invertida
                        val fechaActual = SimpleDateFormat("ddMM", Locale.getDefault()).format(Date())
                        val fechaInvertida = fechaActual.reversed()
                        val tokenEsperado = "MANOS$fechaInvertida"

                        viewModel.verificarYActivarGrupo(
                            nombrePropuesto = nombreGrupoInput.value,
                            esValidacionCodigoGratis = true,
                            codigoEspejo = tokenEsperado,
                            codigoIngresado = codigoInvitacion.value.trim().uppercase()
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = codigoInvitacion.value.isNotBlank() && nombreGrupoInput.value.isNotBlank() && !cargando.value
                ) {
                    Text("Activar")
                }
            }
        }
    }
}
