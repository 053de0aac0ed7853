package com.raldero.congregacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * Keyed on Unit, the timer runs once per entry into composition, so a new mensaje or alTerminar
 * does not restart it. Leaving composition within four seconds cancels it, and alTerminar never
 * runs.
 */
@Composable
fun PantallaCierreEstetico(mensaje: String, alTerminar: () -> Unit) {
    // Shows the closing screen for four seconds, then hands control back
    LaunchedEffect(Unit) { delay(4000); alTerminar() }
    Column(Modifier.fillMaxSize().padding(28.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        Text("🙏", fontSize = 64.sp)
        Text(mensaje, Modifier.padding(16.dp), textAlign = TextAlign.Center)
        CircularProgressIndicator()
    }
}

@Composable
fun DialogoColaboracion(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // A tap outside, the back button and the dismiss button all end in onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onConfirm){} },
        dismissButton = { TextButton(onDismiss){} },
        title = {}, text = {}
    )
}
