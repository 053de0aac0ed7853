package com.raldero.congregacion

import android.app.NotificationManager
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.raldero.congregacion.messaging.MuroMessagingService
import com.raldero.congregacion.stubs.ServidorFcm
import com.raldero.congregacion.util.TutorialManager
import java.io.File
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a device would, with Robolectric as the host (see README): main() runs
 * [SesionLanzador] under JUnit, since Robolectric has no other entry point. Inputs come as system
 * properties (the sandbox reloads classes): pasos, estado (a JSON file of accounts and documents
 * for the stand-ins) and captura (where the screenshot goes).
 */
object Lanzador {
    @JvmStatic
    fun main(args: Array<String>) {
        val resultado = JUnitCore.runClasses(SesionLanzador::class.java)
        resultado.failures.forEach { println("FALLO: ${it.message}\n${it.trace}") }
        exitProcess(if (resultado.wasSuccessful()) 0 else 1)
    }
}

/** The host's part: the providers that the manifest declares, created in initOrder before the first activity. */
@Suppress("UNCHECKED_CAST")
fun instalarProveedores() {
    val app = ApplicationProvider.getApplicationContext<Context>()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        .providers.orEmpty().sortedByDescending { it.initOrder }
        .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
}

/** Starts the stand-in FCM server at the key file's token_uri, the key the app itself reads. */
fun iniciarServidorFcm(context: Context): ServidorFcm =
    ServidorFcm(context.assets.open("llave.json").bufferedReader().readText()).iniciar()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SesionLanzador {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun ejecutar() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val fcm = iniciarServidorFcm(app)
        instalarProveedores()
        System.getProperty("estado")?.takeIf { it.isNotBlank() }?.let { cargarEstado(app, File(it).readText()) }
        val escenario = ActivityScenario.launch(MainActivity::class.java)
        asentar()
        System.getProperty("pasos").orEmpty().split(";").map(String::trim).filter(String::isNotEmpty).forEach { paso ->
            println(">> $paso")
            ejecutarPaso(app, paso)
            asentar()
        }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { i ->
            println(compose.onAllNodes(isRoot())[i].printToString(Int.MAX_VALUE))
        }
        fcm.recibidos.forEach { println("FCM recibido: tema=${it.topic} | ${it.title} | ${it.body}") }
        val notificaciones = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        notificaciones.forEach { println("Notificación: ${it.extras.getString("android.title")} | ${it.extras.getString("android.text")}") }
        generateSequence { shadowOf(app as android.app.Application).nextStartedActivity }.forEach { println("Actividad iniciada: $it") }
        val captura = File(System.getProperty("captura")?.takeIf { it.isNotBlank() } ?: "target/pantalla.png")
        escenario.onActivity { actividad ->
            captura.absoluteFile.parentFile?.mkdirs()
            captura.outputStream().use { actividad.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Captura: ${captura.absolutePath}")
        fcm.detener()
    }

    private fun ejecutarPaso(app: Context, paso: String) {
        val accion = paso.substringBefore(":")
        val valor = paso.substringAfter(":", "")
        when (accion) {
            "tocar" -> compose.onAllNodes((hasText(valor, substring = true) or hasContentDescription(valor, substring = true)) and hasClickAction())
                .onFirst().also { runCatching { it.performScrollTo() } }.performClick()
            "escribir" -> compose.onAllNodes(hasSetTextAction() and hasText(valor.substringBefore("="), substring = true))
                .onFirst().performTextReplacement(valor.substringAfter("="))
            "esperar" -> {
                compose.mainClock.advanceTimeBy(valor.toLong())
                Thread.sleep(valor.toLong())
            }
            "red" -> runBlocking {
                if (valor == "off") FirebaseFirestore.getInstance().disableNetwork().await() else FirebaseFirestore.getInstance().enableNetwork().await()
            }
            "push" -> Robolectric.buildService(MuroMessagingService::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("app").addData("title", valor.substringBefore("|")).addData("body", valor.substringAfter("|")).build()
            )
            else -> error("Paso desconocido: $paso")
        }
    }

    private fun asentar() {
        repeat(6) {
            Thread.sleep(150)
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
        }
    }

    /**
     * Fills the stand-ins through their own calls: each account is created, its profile written
     * to usuarios/{uid}, then signed out; then the documents; then the session, if one is named.
     */
    private fun cargarEstado(app: Context, json: String) = runBlocking {
        val estado = Gson().fromJson(json, JsonObject::class.java)
        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        val claves = mutableMapOf<String, String>()
        estado.getAsJsonArray("cuentas")?.map { it.asJsonObject }?.forEach { cuenta ->
            val correo = cuenta["correo"].asString
            claves[correo] = cuenta["password"].asString
            val uid = auth.createUserWithEmailAndPassword(correo, claves.getValue(correo)).await().user!!.uid
            val perfil = Gson().fromJson(cuenta.getAsJsonObject("perfil"), Map::class.java) + mapOf("idUsuario" to uid, "correo" to correo)
            db.collection("usuarios").document(uid).set(perfil).await()
            auth.signOut()
        }
        estado.getAsJsonObject("documentos")?.entrySet()?.forEach { (ruta, datos) ->
            db.collection(ruta.substringBefore("/")).document(ruta.substringAfter("/")).set(Gson().fromJson(datos, Map::class.java)).await()
        }
        estado["sesion"]?.asString?.let { auth.signInWithEmailAndPassword(it, claves.getValue(it)).await() }
        if (estado["tutorialVisto"]?.asBoolean == true) TutorialManager(app).marcarTutorialVisto()
    }
}
