/*
 * Drives the entry screens end to end on a 400×780 dp Robolectric device: first launch through
 * tutorial and intro, member and pastor sign-up, login and reset errors, password change, group
 * activation and the tutorial reopened from the menu. Each test gets a fresh Entorno, with its own
 * random group name, and seeds accounts in Firebase before abrir launches MainActivity. Checks
 * read the screen by text and, where a result is stored, read Firestore or Firebase Auth directly.
 */
package com.raldero.congregacion

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import com.raldero.congregacion.viewmodel.AuthViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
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
class EntradaTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Lazy, so the constructor with its resets and server start runs inside the test method, after
     * the Compose rule has been applied.
     */
    private val entorno by lazy { Entorno(compose) }

    @After
    fun cerrar() = entorno.cerrar()

    @Test
    fun primerInicioMuestraTutorialIntroYLogin() {
        // With tutorialVisto false no flag is written and no time is skipped, so the tutorial is
        // the first screen.
        entorno.abrir(tutorialVisto = false)
        entorno.esperarTexto("Bienvenido a Manos Unidas")
        entorno.tocar("Comenzar")
        entorno.esperarTexto("Orando juntos")
        // The intro stays until the clock passes these 2500 ms; only then is the login screen
        // expected.
        entorno.esperar(2500)
        entorno.esperarTexto("Ingresar a Manos Unidas")
    }

    @Test
    fun miembroSeRegistraConElCodigoDelPastorYEspera() {
        entorno.abrir()
        entorno.tocar("¿Sos nuevo? Creá tu cuenta aquí")
        entorno.escribir("Nombre Completo", "Ana Pérez")
        // The group's hashCode makes the address differ from one run to the next.
        entorno.escribir("Correo", "ana.${entorno.grupo.hashCode()}@ejemplo.com")
        entorno.escribir("Contraseña", "secreto1")
        // Typed in lowercase while the group name is uppercase; the quoted name expected below
        // checks that the code still joins the account to that group.
        entorno.escribir("Código de mi Pastor", entorno.grupo.lowercase())
        entorno.tocar("Registrarme")
        entorno.esperarTexto("¡Hola, Ana Pérez!")
        assertTrue(entorno.hayTexto("\"${entorno.grupo}\""))
    }

    @Test
    fun pastorSeRegistraYUnCodigoDeCortesiaErroneoSeRechaza() {
        entorno.abrir()
        entorno.tocar("¿Sos nuevo? Creá tu cuenta aquí")
        // The first toggle on the sign-up form switches it to the pastor fields filled next.
        entorno.alternar()
        entorno.escribir("Nombre del Pastor", "Juan")
        entorno.escribir("Correo", "juan.${entorno.grupo.hashCode()}@ejemplo.com")
        entorno.escribir("Contraseña", "secreto1")
        entorno.tocar("Registrarme")
        entorno.esperarTexto("Activación de tu Grupo")
        entorno.escribir("Nombre de tu Grupo", entorno.grupo)
        entorno.tocar("Aceptar nombre del Grupo")
        entorno.tocar("¿Tenés un código de cortesía?")
        entorno.escribir("Código", "NOVALIDO")
        entorno.tocar("Activar")
        entorno.esperarTexto("El código especial es incorrecto o ya expiró.")
        // After the rejected code, no grupos document may exist under the chosen name.
        assertTrue(runBlocking { !FirebaseFirestore.getInstance().collection("grupos").document(entorno.grupo).get().await().exists() })
    }

    @Test
    fun loginConClaveErroneaYOlvidoSinCorreoMuestranSusMensajes() {
        val luis = entorno.cuenta("Luis")
        entorno.abrir()
        // With the mail field empty, the reset request is refused with a prompt instead of being
        // sent.
        entorno.tocar("¿Olvidaste tu contraseña?")
        entorno.esperarTexto("Por favor, ingresa tu correo electrónico primero.")
        // The test-credentials hint must not appear on this screen.
        assertFalse(entorno.hayTexto("Credenciales de Prueba"))
        entorno.escribir("Correo", luis.correo)
        entorno.escribir("Contraseña", "equivocada")
        entorno.tocar("Iniciar Sesión")
        entorno.esperarTexto("Credenciales incorrectas. Revisa tu correo o contraseña.")
        entorno.escribir("Contraseña", Entorno.CLAVE)
        entorno.tocar("Iniciar Sesión")
        entorno.esperarTexto("Lista de Oración")
    }

    @Test
    fun cambiarClaveExigeLaActualYLuegoLaCambia() {
        val luis = entorno.cuenta("Luis")
        entorno.abrir(luis)
        entorno.tocar("Menu")
        entorno.tocar("🔒 Cambiar contraseña")
        entorno.escribir("Contraseña actual", "equivocada")
        entorno.escribir("Contraseña nueva", "nueva456")
        entorno.tocar("Actualizar contraseña")
        // Substring match, so any error text containing this word passes.
        entorno.esperarTexto("incorrect")
        entorno.escribir("Contraseña actual", Entorno.CLAVE)
        entorno.tocar("Actualizar contraseña")
        entorno.esperarTexto("Contraseña actualizada con éxito.")
        // Signing in again outside the app proves the new password took effect in Firebase Auth.
        FirebaseAuth.getInstance().signOut()
        assertTrue(runBlocking { FirebaseAuth.getInstance().signInWithEmailAndPassword(luis.correo, "nueva456").await().user != null })
    }

    /** Behind the courtesy-code check: activation and the duplicate-name suggestion. */
    @Test
    fun activacionSugiereNombreLibreYActivaElGrupo() {
        // Seeded as an admin awaiting activation, so the app opens on the activation screen.
        val juan = entorno.cuenta("Juan", rol = "admin", estado = "pendiente_activacion", idGrupo = "SOLICITUD_ADMIN")
        // A grupos document already carries the group's name, so activating that name collides.
        runBlocking { FirebaseFirestore.getInstance().collection("grupos").document(entorno.grupo).set(mapOf("nombre" to entorno.grupo)).await() }
        val escenario = entorno.abrir(juan)
        entorno.esperarTexto("Activación de tu Grupo")
        lateinit var vm: AuthViewModel
        // The activity-scoped instance; calling it directly skips the courtesy-code check
        // exercised in the previous test.
        escenario.onActivity { vm = ViewModelProvider(it)[AuthViewModel::class.java] }
        // The lowercase name still counts as taken against the existing uppercase document, so the
        // app suggests the name with " 1" appended.
        vm.verificarYActivarGrupo(entorno.grupo.lowercase(), false, "", "")
        entorno.esperarTexto("¿Te sirve: '${entorno.grupo} 1'?")
        entorno.tocar("Usar: '${entorno.grupo} 1'")
        // The suggested name is free, so activation goes through and the wall opens.
        vm.verificarYActivarGrupo("${entorno.grupo} 1", false, "", "")
        entorno.esperarTexto("Lista de Oración")
        val perfil = runBlocking { FirebaseFirestore.getInstance().collection("usuarios").document(juan.idUsuario).get().await() }
        assertEquals("${entorno.grupo} 1", perfil.getString("idGrupo"))
        assertEquals("activo", perfil.getString("estado"))
        // For a group "GRUPO 1A2B3C4D 1" the expected entry is "S!GRUPO_1A2B3C4D_1,": spaces
        // become underscores.
        entorno.esperarQue { "S!${entorno.grupo.replace(" ", "_")}_1," in entorno.temasPorSuscribir() }
        entorno.tocar("Menu")
        entorno.tocar("🚪 Cerrar sesión")
        entorno.esperarTexto("Iniciar Sesión")
    }

    @Test
    fun verTutorialDesdeElMenuVuelveAlTutorial() {
        entorno.abrir(entorno.cuenta("Luis"))
        entorno.tocar("Menu")
        entorno.tocar("📖 Ver Tutorial")
        entorno.esperarTexto("Bienvenido a Manos Unidas")
    }
}
