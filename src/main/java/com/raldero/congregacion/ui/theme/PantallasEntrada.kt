package com.raldero.congregacion.ui.theme

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** First start: what the app is for, then onFinish. */
@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    PantallaCentrada {
        Text("🙏", fontSize = 64.sp)
        Text("Bienvenido a Manos Unidas", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Text(
            "• Publicá tus peticiones de oración en el muro de tu grupo.\n" +
                "• Apoyá en oración las peticiones de tus hermanos.\n" +
                "• Compartí el testimonio cuando Dios responda.\n" +
                "• Tu pastor acepta a los miembros de su grupo.",
            textAlign = TextAlign.Start
        )
        Button(onClick = onFinish, modifier = Modifier.fillMaxWidth()) { Text("Comenzar") }
    }
}

/**
 * Keyed on Unit like PantallaCierreEstetico: shown for two seconds, then hands on by itself.
 */
@Composable
fun PantallaIntroScreen(onFinish: () -> Unit) {
    LaunchedEffect(Unit) { delay(2000); onFinish() }
    PantallaCentrada {
        Text("🙌", fontSize = 64.sp)
        Text("Manos Unidas", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        Text("Orando juntos como iglesia", textAlign = TextAlign.Center)
        CircularProgressIndicator()
    }
}

/** A member whose request the group's pastor has not accepted yet. */
@Composable
fun PantallaEsperaScreen(nombreCompleto: String, idGrupo: String, onCerrarSesion: () -> Unit) {
    PantallaCentrada {
        Text("⏳", fontSize = 64.sp)
        Text("¡Hola, $nombreCompleto!", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(
            "Tu solicitud para unirte al grupo \"$idGrupo\" fue enviada. El pastor del grupo tiene que aceptarla " +
                "para que puedas ver el muro de oración.",
            textAlign = TextAlign.Center
        )
        OutlinedButton(onClick = onCerrarSesion) { Text("Cerrar sesión") }
    }
}

@Composable
private fun PantallaCentrada(contenido: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) { contenido() }
}
