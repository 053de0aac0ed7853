/*
 * Builds the pastor's group activation flow in Compose: a name field tied to view-model state, and
 * after the name is accepted, a payment card plus an expandable courtesy-code section.
 * ActivacionGrupoScreen gathers the view model's flows into State objects and remembers the local
 * input, acceptance and courtesy flags. It then hands them all to one ActivacionGrupoColumnContent
 * instance. That instance's Content draws the name step, and its invoke draws the follow-up step,
 * which the screen wraps in AnimatedVisibility keyed on the acceptance flag. Editing the name or
 * taking the suggested one clears acceptance, so the follow-up step collapses until the user
 * accepts again.
 */
package com.raldero.congregacion.ui.theme

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldero.congregacion.viewmodel.AuthViewModel

/**
 * Holds each piece of screen state as a shared State reference rather than as a plain value. A
 * write from one section, such as the acceptance flag, is therefore seen by the other section and
 * by the screen. Each member needs the receiver it declares: Content must run inside a Column, and
 * invoke inside an AnimatedVisibility content lambda.
 */
private class ActivacionGrupoColumnContent(
    private val viewModel: AuthViewModel,
    private val sugerenciaGrupo: State<String?>,
    private val nombreGrupoInput: MutableState<String>,
    private val cargando: State<Boolean>,
    private val nombreAceptado: MutableState<Boolean>,
    private val grupoDuplicado: State<Boolean>,
    private val mensajeError: State<String?>,
    private val context: Context,
    private val linkMontoFijo: String,
    private val linkMontoVariable: String,
    private val mostrarSeccionCortesia: MutableState<Boolean>,
    private val codigoInvitacion: MutableState<String>
) {
    /**
     * Renders the name step, re-deciding on each recomposition which warning, error and accept
     * rows to show from grupoDuplicado, sugerenciaGrupo, mensajeError and the current input.
     */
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

            // Each keystroke withdraws acceptance and asks the view model to clear duplicate
            // errors, so neither a stale duplicate warning nor an earlier acceptance carries over
            // to the new text; the field is disabled while cargando is true.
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

            // The warning and its button need both the duplicate flag and a non-null suggestion. A
            // duplicate with no suggestion shows neither this block nor mensajeError, because the
            // error block below skips duplicates.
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
                // Puts the suggestion into the field and resets acceptance exactly as typing does;
                // the elvis fallback only matters if the suggestion becomes null between
                // composition and the click.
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

            // Generic errors stay hidden while the name is flagged as duplicate, so the duplicate
            // warning and mensajeError never appear together.
            if (mensajeError.value != null && !grupoDuplicado.value) {
                Spacer(modifier = Modifier.height(4.dp))
                // The elvis is required because a State's value is a property getter, so the
                // compiler cannot smart-cast it after the null check above.
                Text(
                    text = mensajeError.value ?: "",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 13.sp
                )
            }

            // Acceptance needs a non-blank, non-duplicate name; for example, input "   " keeps
            // this button hidden. Pressing it hides the button and lets the screen reveal the
            // follow-up step until the next edit.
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

    // Content of the Column in ActivacionGrupoScreen.
    // Wraps the group card + animated courtesy section.
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Spacer(Modifier.height(16.dp))

            // The payment card receives the shared input state, so its heading follows the current
            // name without any copying.
            Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
                ActivacionGrupoPagoCardContent(
                    viewModel = viewModel, context = context, cargando = cargando,
                    linkMontoFijo = linkMontoFijo, nombreGrupoInput = nombreGrupoInput,
                    linkMontoVariable = linkMontoVariable
                )
            }

            Spacer(Modifier.height(20.dp))

            // The courtesy link shows only until its first tap. Nothing here sets
            // mostrarSeccionCortesia back to false, and the flag is remembered at screen level, so
            // the section is still open if the name step collapses and is accepted again.
            if (!mostrarSeccionCortesia.value) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    TextButton(onClick = { mostrarSeccionCortesia.value = true }) {
                        ActivacionGrupoButtonLabel()
                    }
                }
            }

            AnimatedVisibility(visible = mostrarSeccionCortesia.value) {
                // A fresh ActivacionGrupoCardContent is built whenever this lambda recomposes, but
                // it gets the same shared codigoInvitacion, cargando and name states, so anything
                // kept in those states outlives each instance.
                with(ActivacionGrupoCardContent(
                    viewModel = viewModel, codigoInvitacion = codigoInvitacion,
                    cargando = cargando, nombreGrupoInput = nombreGrupoInput
                )) { Content() }
            }
        }
    }
}

private const val LINK_MONTO_FIJO = "https://link.mercadopago.com.ar/activacionejemplo"
private const val LINK_MONTO_VARIABLE = "https://link.mercadopago.com.ar/colaboracionejemplo"

/**
 * The pastor's activation screen: the group-name section first; once the name is accepted, the
 * activation section (payment options, then the courtesy code) animates in below it.
 */
@Composable
fun ActivacionGrupoScreen(viewModel: AuthViewModel, onCerrarSesion: () -> Unit) {
    // Kept in its own val because the screen reads it for the AnimatedVisibility below as well as
    // passing it into the content object.
    val nombreAceptado = remember { mutableStateOf(false) }
    // The content object is rebuilt on every recomposition. Its mutable state comes from remember
    // or collectAsState, which keep their values across recompositions, so no input or flag is
    // lost.
    val contenido = ActivacionGrupoColumnContent(
        viewModel = viewModel,
        sugerenciaGrupo = viewModel.sugerenciaGrupo.collectAsState(),
        nombreGrupoInput = remember { mutableStateOf("") },
        cargando = viewModel.cargando.collectAsState(),
        nombreAceptado = nombreAceptado,
        grupoDuplicado = viewModel.grupoDuplicado.collectAsState(),
        mensajeError = viewModel.mensajeError.collectAsState(),
        context = LocalContext.current,
        linkMontoFijo = LINK_MONTO_FIJO,
        linkMontoVariable = LINK_MONTO_VARIABLE,
        mostrarSeccionCortesia = remember { mutableStateOf(false) },
        codigoInvitacion = remember { mutableStateOf("") }
    )
    // verticalScroll comes before padding, so the padding lies inside the scrolled content and
    // scrolls along with it.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Activación de tu Grupo", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // Content and invoke are extensions declared inside the class, so with(contenido) supplies
        // the instance, and the Column and AnimatedVisibility lambdas supply the scopes they need.
        with(contenido) { Content() }
        // The follow-up step appears only once the name is accepted, and animates out as soon as
        // an edit or the suggestion button resets nombreAceptado.
        AnimatedVisibility(visible = nombreAceptado.value) {
            with(contenido) { invoke() }
        }
        Spacer(Modifier.height(16.dp))
        // Sign-out is left entirely to the caller's callback; align is available because this
        // Column supplies the scope.
        TextButton(onClick = onCerrarSesion, modifier = Modifier.align(Alignment.CenterHorizontally)) { Text("Cerrar sesión") }
    }
}

@Composable
fun ActivacionGrupoButtonLabel() {
    Text("¿Tenés un código de cortesía?", fontWeight = FontWeight.SemiBold)
}

/**
 * Payment options: each button opens its Mercado Pago link in the browser. Paying activates
 * nothing here; the group is activated through the courtesy code.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ActivacionGrupoPagoCardContent(
    viewModel: AuthViewModel,
    context: Context,
    cargando: State<Boolean>,
    linkMontoFijo: String,
    nombreGrupoInput: MutableState<String>,
    linkMontoVariable: String
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The heading trims the name, so "  Grupo Central " shows as "Grupo Central", while the
        // stored input keeps its spaces.
        Text("2. Activá \"${nombreGrupoInput.value.trim()}\"", fontWeight = FontWeight.Bold, fontSize = 15.sp)
        Text("Podés colaborar con un monto fijo o con el monto que elijas por Mercado Pago.", fontSize = 13.sp)
        // Each button fires an ACTION_VIEW intent for its own link and is disabled while cargando
        // is true, like the name field.
        Button(
            onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkMontoFijo))) },
            enabled = !cargando.value,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Pagar monto fijo") }
        OutlinedButton(
            onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkMontoVariable))) },
            enabled = !cargando.value,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Elegir monto") }
    }
}
