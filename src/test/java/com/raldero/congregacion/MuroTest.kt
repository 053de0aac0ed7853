/*
 * Exercises the prayer wall as members and as a pastor: publishing, supporting, searching,
 * filtering by state, answering and deleting petitions, who may edit or support, and the menu's
 * payment, export and sign-out entries. Petitions come either from the UI through publicar or
 * straight from Firestore through peticion, tied to the author's group. Results are read on screen
 * and, for deletion, by counting the group's documents in Firestore.
 */
package com.raldero.congregacion

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.firestore.FirebaseFirestore
import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h780dp")
class MuroTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val entorno by lazy { Entorno(compose) }

    @After
    fun cerrar() = entorno.cerrar()

    private fun buscar(texto: String) {
        // Types into the first text field on screen, replacing what was there.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextReplacement(texto)
        compose.waitForIdle()
    }

    /**
     * The category is chosen before typing when one is given; returns once the new card's heading
     * shows.
     */
    private fun publicar(motivo: String, descripcion: String, categoria: String? = null) {
        entorno.tocar("Nueva petición")
        categoria?.let { entorno.tocar(it) }
        entorno.escribir("Motivo", motivo)
        entorno.escribir("Descripción", descripcion)
        entorno.tocar("Publicar")
        entorno.esperarTexto("Oramos por: $motivo")
    }

    /**
     * Written with the author's idGrupo, so it appears on that group's wall.
     */
    private fun peticion(id: String, autor: Usuario, estado: String = "ACTIVA") = runBlocking {
        FirebaseFirestore.getInstance().collection("peticiones").document(id).set(
            Peticion(id, autor.idGrupo, autor.idUsuario, autor.nombreCompleto, "motivo $id", "SALUD", "detalle $id", 1L, 2, estado, "")
        ).await()
    }

    @Test
    fun miembroPublicaApoyaBuscaFiltraContestaYElimina() {
        entorno.abrir(entorno.cuenta("Luis"))
        entorno.esperarTexto("Tu grupo todavía no tiene peticiones")
        publicar("mi mamá", "Operación el viernes")
        publicar("mis hijos", "Exámenes", categoria = "🏠 FAMILIA")
        assertTrue(entorno.hayTexto("🏠 FAMILIA"))

        // The first support button; the count must reach 1.
        entorno.tocar("Orar también")
        entorno.esperarTexto("🙏 1 orando")

        // Only the matching petition stays listed.
        buscar("hijos")
        assertFalse(entorno.hayTexto("Oramos por: mi mamá"))
        buscar("nadie")
        entorno.esperarTexto("Ninguna petición coincide")
        // An empty query shows all petitions again.
        buscar("")

        // The first card edited here is "mis hijos": once answered, it leaves the active list
        // while the other stays.
        entorno.tocar("Editar")
        entorno.tocar("✨ CONTESTADA")
        entorno.escribir("¿Cómo respondió Dios?", "Aprobaron todo")
        entorno.tocar("Guardar cambios")
        entorno.esperarQueNoHaya("Oramos por: mis hijos")
        assertTrue(entorno.hayTexto("Oramos por: mi mamá"))
        // The CONTESTADA filter lists the answered petition together with its answer text.
        entorno.tocar("CONTESTADA")
        entorno.esperarTexto("Aprobaron todo")

        entorno.tocar("ACTIVA")
        entorno.tocar("Editar")
        entorno.tocar("Eliminar petición")
        entorno.tocar("Eliminar")
        entorno.esperarQueNoHaya("Oramos por: mi mamá")
        // Only the answered petition should remain for the group in Firestore.
        assertEquals(1, runBlocking { FirebaseFirestore.getInstance().collection("peticiones").whereEqualTo("idGrupo", entorno.grupo).get().await().documents.size })
    }

    @Test
    fun editarSoloAutorOAdminYApoyoSoloSiEstaActiva() {
        val marta = entorno.cuenta("Marta")
        peticion("activa-${entorno.grupo}", marta)
        peticion("contestada-${entorno.grupo}", marta, "CONTESTADA")
        val escenario = entorno.abrir(entorno.cuenta("Luis"))
        entorno.esperarTexto("Oramos por: motivo activa")
        // Luis is neither author nor admin: he may support Marta's active petition but sees no
        // edit button.
        compose.onAllNodes(hasText("Apoyar")).onFirst().assertIsEnabled()
        assertFalse(entorno.hayTexto("Editar"))
        entorno.tocar("CONTESTADA")
        // In the answered list, the support button is disabled.
        compose.onAllNodes(hasText("Contestada")).onFirst().assertIsNotEnabled()
        // Closed before a second launch as the admin.
        escenario.close()

        entorno.abrir(entorno.cuenta("Pastor", rol = "admin"))
        entorno.esperarTexto("Oramos por: motivo activa")
        // An admin gets the edit button on another member's petition.
        assertTrue(entorno.hayTexto("Editar"))
    }

    @Test
    fun menuColaborarAbreElPagoYCerrarSesionVuelveAlLogin() {
        entorno.abrir(entorno.cuenta("Luis"))
        entorno.tocar("Menu")
        entorno.tocar("❤️ Colaborar con ORACIÓN")
        entorno.tocar("Colaborar")
        // The payment button starts an ACTION_VIEW intent, taken here from the application's
        // queue.
        val abierta = shadowOf(entorno.app as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, abierta.action)
        // The link must start with the fixed payment address.
        assertTrue(abierta.dataString!!.startsWith("https://link.mercadopago.com.ar/"))
        entorno.tocar("Menu")
        entorno.tocar("💾 Exportar mis datos")
        // The export screen opens, and the next tap returns to the wall.
        entorno.esperarTexto("Copia de seguridad")
        entorno.tocar("Volver al muro")
        entorno.tocar("Menu")
        entorno.tocar("🚪 Cerrar sesión")
        entorno.esperarTexto("Ingresar a Manos Unidas")
    }
}
