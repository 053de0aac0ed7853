/*
 * Checks the reports screen and the pastor's member management against data written straight into
 * Firestore. The reports test seeds three petitions and reads the rate, the summary sentence and
 * the order of category rows; the empty case expects 0% and no rows. The management test follows
 * requests and members as they are accepted, rejected and removed, including a request written
 * while the screen is open.
 */
package com.raldero.congregacion

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.raldero.congregacion.model.Peticion
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.viewmodel.AdminGrupoViewModel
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h780dp")
class InformesGestionTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val entorno by lazy { Entorno(compose) }

    @After
    fun cerrar() = entorno.cerrar()

    /**
     * Opened from the menu as the signed-in account; returns once the rate heading is shown.
     */
    private fun abrirInformes() {
        entorno.tocar("Menu")
        entorno.tocar("📊 Informes (1-19)")
        entorno.esperarTexto("Tasa de Oraciones Contestadas")
    }

    @Test
    fun informesCuentanTotalContestadasTasaYCategoriasDeMayorAMenor() {
        val luis = entorno.cuenta("Luis")
        // One answered petition out of three gives 1/3, shown as 33%, and FAMILIA with two
        // petitions must come before SALUD with one.
        listOf("SALUD" to "CONTESTADA", "FAMILIA" to "ACTIVA", "FAMILIA" to "ACTIVA").forEachIndexed { i, (categoria, estado) ->
            runBlocking {
                // Ids "<group>-0" to "<group>-2" keep these documents apart from other tests.
                FirebaseFirestore.getInstance().collection("peticiones").document("${entorno.grupo}-$i")
                    .set(Peticion("${entorno.grupo}-$i", entorno.grupo, luis.idUsuario, "Luis", "m$i", categoria, "d$i", i.toLong(), 0, estado)).await()
            }
        }
        entorno.abrir(luis)
        abrirInformes()
        assertTrue(entorno.hayTexto("33%"))
        assertTrue(entorno.hayTexto("¡De 3 motivos presentados, Dios ha respondido 1!"))
        // Row order is taken from the order in which the matching semantics nodes are fetched.
        val filas = compose.onAllNodes(hasText("FAMILIA", substring = true) or hasText("SALUD", substring = true)).fetchSemanticsNodes()
            .map { it.config.toString() }
        assertTrue(filas.indexOfFirst { "FAMILIA" in it } < filas.indexOfFirst { "SALUD" in it })
        entorno.tocar("Volver")
        entorno.esperarTexto("Lista de Oración")
    }

    @Test
    fun informesSinPeticionesDanCeroPorCientoYNingunaFila() {
        entorno.abrir(entorno.cuenta("Luis"))
        abrirInformes()
        assertTrue(entorno.hayTexto("0%"))
        assertFalse(entorno.hayTexto("SALUD"))
    }

    @Test
    fun pastorAceptaRechazaYQuitaMiembrosSinListarseASiMismo() {
        // The pastor is admin of the test group; Ana is pending and Luis active, so one request
        // and one member are expected, with the pastor not listed.
        val pastor = entorno.cuenta("Pastor Juan", rol = "admin")
        entorno.cuenta("Ana", estado = "pendiente")
        entorno.cuenta("Luis")
        val escenario = entorno.abrir(pastor)
        entorno.tocar("PersonaGestion")
        entorno.esperarTexto("Solicitudes (1)")
        lateinit var vm: AdminGrupoViewModel
        escenario.onActivity { vm = ViewModelProvider(it)[AdminGrupoViewModel::class.java] }
        assertTrue(entorno.hayTexto("Miembros (1)"))
        entorno.tocar("Aceptar")
        entorno.esperarTexto("Miembros (2)")
        // Written while the screen is open: the request count must rise to 1 without any tap.
        val rita = Usuario("rita-${entorno.grupo}", "Rita", "rita@ejemplo.com", entorno.grupo, "miembro", "pendiente")
        runBlocking { FirebaseFirestore.getInstance().collection("usuarios").document(rita.idUsuario).set(rita).await() }
        entorno.esperarTexto("Solicitudes (1)")
        entorno.tocar("Rechazar")
        entorno.esperarTexto("Solicitudes (0)")
        // Rejecting leaves Rita's profile marked "desvinculado".
        assertEquals("desvinculado", runBlocking { FirebaseFirestore.getInstance().collection("usuarios").document(rita.idUsuario).get().await().getString("estado") })
        entorno.tocar("Miembros (2)")
        assertTrue(entorno.hayTexto("Ana") && !entorno.hayTexto("Pastor Juan"))
        // The first Quitar removes one of the two members, leaving one.
        entorno.tocar("Quitar")
        entorno.esperarTexto("Miembros (1)")
        entorno.tocar("Volver al muro")
        entorno.esperarTexto("Lista de Oración")
        // Reopening the screen still shows one member, so the removal was stored.
        entorno.tocar("PersonaGestion")
        entorno.esperarTexto("Miembros (1)")
        escenario.close()
        // After the activity is closed, Rita becomes pending again, and the held ViewModel's list
        // must stay empty.
        runBlocking { FirebaseFirestore.getInstance().collection("usuarios").document(rita.idUsuario).update(mapOf("idGrupo" to entorno.grupo, "estado" to "pendiente")).await() }
        assertTrue(vm.solicitudesPendientes.value.isEmpty())
    }
}
