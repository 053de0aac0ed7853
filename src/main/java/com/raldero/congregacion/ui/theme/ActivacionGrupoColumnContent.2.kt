package com.raldero.congregacion.ui.theme

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.raldero.congregacion.viewmodel.AuthViewModel

// Content of the Column in ActivacionGrupoScreen.
// Wraps the group card + animated courtesy section.
private class ActivacionGrupoColumnContent(
    private val viewModel: AuthViewModel,
    private val context: Context,
    private val cargando: State<Boolean>,
    private val linkMontoFijo: String,
    private val nombreGrupoInput: MutableState<String>,
    private val linkMontoVariable: String,
    private val mostrarSeccionCortesia: MutableState<Boolean>,
    private val codigoInvitacion: MutableState<String>
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be invoked inside an
     * animated-visibility content block; the receiver is not used here.
     */
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Spacer(Modifier.height(16.dp))

            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                // nombreGrupoInput and cargando are the same state objects passed to the courtesy
                // section below, so both parts share one group name and one loading flag.
                ActivacionGrupoCardContent(
                    viewModel = viewModel, context = context, cargando = cargando,
                    linkMontoFijo = linkMontoFijo, nombreGrupoInput = nombreGrupoInput,
                    linkMontoVariable = linkMontoVariable
                )
            }

            Spacer(Modifier.height(20.dp))

            // This class only ever sets the flag to true, so the button disappears once pressed.
            if (!mostrarSeccionCortesia.value) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    TextButton(onClick = { mostrarSeccionCortesia.value = true }) {
                        ActivacionGrupoButtonLabel()
                    }
                }
            }

            // Uses the same flag as the button, so this section takes its place and animates in.
            AnimatedVisibility(visible = mostrarSeccionCortesia.value) {
                ActivacionGrupoAnimatedContent(
                    viewModel = viewModel, codigoInvitacion = codigoInvitacion,
                    cargando = cargando, nombreGrupoInput = nombreGrupoInput
                )
            }
        }
    }
}
