/*
 * Provides one screen that switches between signing in and creating an account, using a local mode
 * flag instead of separate screens. Typed values live in remembered Compose state, while the
 * loading flag and error message come from flows on AuthViewModel. The main button sends the
 * current field values to loguear or registrar depending on the mode, and the smaller text buttons
 * either send a password recovery request or flip the mode. While loading, the inputs are disabled
 * and a spinner replaces the action buttons.
 */
package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldero.congregacion.viewmodel.AuthViewModel

/**
 * Reads nothing back from the view model calls; the result of a sign-in or sign-up only reaches
 * this screen through the cargando and mensajeError flows.
 */
@Composable
fun RegistroScreen(
    viewModel: AuthViewModel,
    alRegistrarExitosamente: () -> Unit
) {
    // Every field starts empty and keeps its value when the mode is toggled, so text typed in one
    // mode is still there after switching back.
    var nombre by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var codMinisterio by remember { mutableStateOf("") }
    var mostrarContrasenia by remember { mutableStateOf(false) }
    // Starts as false, so the screen first opens in sign-in mode.
    var esModoRegistro by remember { mutableStateOf(false) }
    // This flag is kept even in sign-in mode, where nothing reads it.
    var esPastor by remember { mutableStateOf(false) } // Interruptor para saber quién es

    // collectAsState recomposes on each emission; cargando both disables the inputs and swaps the
    // action buttons for a spinner further down.
    val cargando by viewModel.cargando.collectAsState()
    // A null value hides the error text entirely.
    val error by viewModel.mensajeError.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = if (esModoRegistro) "Crear Cuenta de Oración" else "Ingresar a Manos Unidas",
            fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 16.dp),
            style = MaterialTheme.typography.headlineMedium
        )

        // --- INTERRUPTOR DE ROL (Solo se muestra al Registrarse) ---
        if (esModoRegistro) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Soy miembro", color = if (!esPastor) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
                Switch(
                    checked = esPastor,
                    onCheckedChange = { esPastor = it },
                    modifier = Modifier.padding(horizontal = 12.dp),
                    enabled = !cargando
                )
                Text("Soy Pastor / Admin", color = if (esPastor) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
            }

            // The name is only shown and sent during registration; a value typed here stays in
            // state but is not used for sign-in.
            OutlinedTextField(
                value = nombre, onValueChange = { nombre = it },
                label = { Text(if (esPastor) "Nombre del Pastor / Administrador" else "Nombre Completo") },
                modifier = Modifier.fillMaxWidth(), enabled = !cargando
            )
            Spacer(modifier = Modifier.height(12.dp))
        }

        OutlinedTextField(
            value = email, onValueChange = { email = it }, label = { Text("Correo Electrónico") },
            modifier = Modifier.fillMaxWidth(), enabled = !cargando, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )
        Spacer(modifier = Modifier.height(12.dp))

        // The eye icon flips mostrarContrasenia, which controls both the masking and the icon:
        // while the text is visible it shows VisibilityOff.
        OutlinedTextField(
            value = password, onValueChange = { password = it }, label = { Text("Contraseña") },
            modifier = Modifier.fillMaxWidth(), enabled = !cargando,
            trailingIcon = { IconButton(onClick = { mostrarContrasenia = !mostrarContrasenia }) { Icon(if (mostrarContrasenia) Icons.Default.VisibilityOff else Icons.Default.Visibility, null) } },
            visualTransformation = if (mostrarContrasenia) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )

        // Sends whatever is in the email field, including an empty string, with no checks here.
        if (!esModoRegistro) {
            TextButton(
                onClick = { viewModel.recuperarContrasenia(email) },
                modifier = Modifier.align(Alignment.End)
            ) { Text("¿Olvidaste tu contraseña?", fontSize = 12.sp) }
        }

        // Pastors never see this field, and their registration sends a fixed keyword, so anything
        // left in codMinisterio from an earlier member attempt is ignored.
        if (esModoRegistro && !esPastor) { // SOLO se muestra si es miembro nuevo
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(
                value = codMinisterio, onValueChange = { codMinisterio = it },
                label = { Text("Código de mi Pastor") }, modifier = Modifier.fillMaxWidth(), enabled = !cargando
            )
        }

        // A raw error containing "invalid" or "incorrect" in any letter case becomes the friendly
        // credentials message. For example, "The password is INVALID" is replaced, while "Network
        // unreachable" is shown unchanged.
        error?.let {
            val mensajeAmigable = if (it.contains("incorrect", ignoreCase = true) || it.contains("invalid", ignoreCase = true)) {
                "Credenciales incorrectas. Revisa tu correo o contraseña."
            } else it
            Text(mensajeAmigable, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(bottom = 16.dp))
        }

        // Because the spinner replaces this whole block, the enabled = !cargando checks on the
        // buttons below only ever run when loading is false.
        if (cargando) CircularProgressIndicator() else {
            Button(
                onClick = {
                    if (esModoRegistro) {
                        // The arguments go in this order: name, email, password, code, role. The
                        // role string is "admin" for pastors and "miembro" for members.
                        if (esPastor) {
                            // El pastor nuevo recibe la palabra clave SOLICITUD_ADMIN y su rol es admin
                            viewModel.registrar(nombre, email, password, "SOLICITUD_ADMIN", "admin")
                        } else {
                            // El miembro común usa el código que le dio el pastor y rol miembro
                            viewModel.registrar(nombre, email, password, codMinisterio, "miembro")
                        }
                    } else {
                        // Only email and password are used here; name, code and the role switch
                        // have no effect on sign-in.
                        viewModel.loguear(email, password)
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (esModoRegistro) "Registrarme" else "Iniciar Sesión") }

            // This only flips the mode and does not clear the fields or the view model's error.
            TextButton(
                onClick = { esModoRegistro = !esModoRegistro },
                enabled = !cargando
            ) { Text(if (esModoRegistro) "¿Ya tenés cuenta? Iniciá sesión" else "¿Sos nuevo? Creá tu cuenta aquí") }

            // --- BOTÓN RÁPIDO DE CREDENCIALES PARA TESTERS ---
            // Settings prueba.correo and prueba.password; a build without them ships no account and no button.
            val correoPrueba = System.getProperty("prueba.correo")
            // System.getProperty returns null when a property is unset. Both properties must be
            // present for the button to appear.
            val passwordPrueba = System.getProperty("prueba.password")
            // The button appears only in sign-in mode.
            if (!esModoRegistro && correoPrueba != null && passwordPrueba != null) {
                // Filling in the fields does not submit them; the user still has to tap the
                // sign-in button.
                OutlinedButton(
                    onClick = {
                        email = correoPrueba
                        password = passwordPrueba
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !cargando
                ) {
                    Text("Pegar Credenciales de Prueba (Test)")
                }
            }
        }
    }
}
