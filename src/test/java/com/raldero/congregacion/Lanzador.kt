/*
 * Runs the app under Robolectric as a scripted session rather than as a test suite. The single
 * test in SesionLanzador starts ServidorFcm, creates the manifest providers, can fill Firebase
 * Auth and Firestore from a JSON file, launches MainActivity and plays semicolon-separated steps.
 * After each step it settles the looper, runs pending WorkManager jobs while the network is on,
 * and relaunches MainActivity when the app restarted itself. At the end it prints every semantics
 * tree, received FCM messages, posted notifications and started activities, copies exported
 * backups and saves a screenshot. Entorno reuses prepararDispositivo and iniciarServidorFcm.
 */
package com.raldero.congregacion

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isToggleable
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
import java.time.Duration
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
import org.robolectric.annotation.Config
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
        // Failures are gathered, not thrown, so each is printed with its trace before the exit.
        val resultado = JUnitCore.runClasses(SesionLanzador::class.java)
        resultado.failures.forEach { println("FALLO: ${it.message}\n${it.trace}") }
        // Exit status 0 only when the run passed, 1 otherwise.
        exitProcess(if (resultado.wasSuccessful()) 0 else 1)
    }
}

/** The host's part, as a device does before the first activity: the manifest's providers, created in initOrder. */
@Suppress("UNCHECKED_CAST")
fun prepararDispositivo() {
    val app = ApplicationProvider.getApplicationContext<Context>()
    // Higher initOrder first, e.g. a provider with 100 is created before one with 0; each gets its
    // manifest ProviderInfo through create(it).
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        .providers.orEmpty().sortedByDescending { it.initOrder }
        .forEach { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
}

/**
 * The device's JobScheduler, while the network is up: runs each pending job (WorkManager's
 * SystemJobService) as the system would once its network constraint is met.
 */
fun ejecutarTrabajosPendientes(app: Context) {
    // The current network, handed to each job as the one its constraint was met on.
    val red = app.getSystemService(ConnectivityManager::class.java)!!.activeNetwork
    app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.forEach { trabajo ->
        val servicio = Robolectric.buildService(Class.forName(trabajo.service.className) as Class<out JobService>).create().get()
        // Built with the platform's JobParameters constructor, carrying the job's id, its extras
        // and the network; a new Binder fills the callback argument.
        servicio.onStartJob(JobParameters(Binder(), null, trabajo.id, trabajo.extras, Bundle(), null, 0, false, false, false, null, null, red))
    }
}

/** Starts the stand-in FCM server at the key file's token_uri, the key the app itself reads. */
fun iniciarServidorFcm(context: Context): ServidorFcm =
    ServidorFcm(context.assets.open("llave.json").bufferedReader().readText()).iniciar()

/**
 * NATIVE graphics let drawToBitmap render the real window for the screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp")
class SesionLanzador {
    @get:Rule
    val compose = createEmptyComposeRule()

    // Replaced by relanzar when the app restarts its activity.
    private lateinit var escenario: ActivityScenario<MainActivity>
    // Follows the last "red" step; starts true while no such step has run.
    private var conRed = true

    @Test
    fun ejecutar() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val fcm = iniciarServidorFcm(app)
        prepararDispositivo()
        // Loaded before the launch, so the first screen already sees the accounts, documents and
        // session.
        System.getProperty("estado")?.takeIf { it.isNotBlank() }?.let { cargarEstado(app, File(it).readText()) }
        escenario = ActivityScenario.launch(MainActivity::class.java)
        asentar()
        // E.g. "tocar:Menu; esperar:500;" gives two steps; blank pieces between semicolons are
        // dropped.
        System.getProperty("pasos").orEmpty().split(";").map(String::trim).filter(String::isNotEmpty).forEach { paso ->
            println(">> $paso")
            ejecutarPaso(app, paso)
            asentar()
            // Pending jobs run only while the last red step left the network on.
            if (conRed) ejecutarTrabajosPendientes(app)
            relanzar(app)
        }
        // Each root is printed, so dialogs and popups that have their own root appear too.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { i ->
            println(compose.onAllNodes(isRoot())[i].printToString(Int.MAX_VALUE))
        }
        fcm.recibidos.forEach { println("FCM recibido: tema=${it.topic} | ${it.title} | ${it.body}") }
        val notificaciones = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        notificaciones.forEach { println("Notificación: ${it.extras.getString("android.title")} | ${it.extras.getString("android.text")}") }
        // Reads started activities until the queue returns null, consuming them.
        generateSequence { shadowOf(app as Application).nextStartedActivity }.forEach { println("Actividad iniciada: $it") }
        File(app.filesDir, "backups").listFiles().orEmpty().forEach {
            // Copied under target/backups, relative to the working directory, replacing earlier
            // copies of the same name.
            println("Copia exportada: ${it.copyTo(File("target/backups", it.name), overwrite = true).absolutePath}")
        }
        // Without a captura property the image goes to target/pantalla.png.
        val captura = File(System.getProperty("captura")?.takeIf { it.isNotBlank() } ?: "target/pantalla.png")
        escenario.onActivity { actividad ->
            captura.absoluteFile.parentFile?.mkdirs()
            // Drawn on the activity's thread at full PNG quality.
            captura.outputStream().use { actividad.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Captura: ${captura.absolutePath}")
        fcm.detener()
    }

    private fun ejecutarPaso(app: Context, paso: String) {
        val accion = paso.substringBefore(":")
        // Split at the first colon: "escribir:Correo=a" gives accion "escribir" and valor
        // "Correo=a"; a step without a colon gets an empty valor.
        val valor = paso.substringAfter(":", "")
        when (accion) {
            "tocar" -> {
                // An exact text or description first, then one that contains the words.
                val exacto = compose.onAllNodes((hasText(valor) or hasContentDescription(valor)) and hasClickAction())
                // The substring search is tried only when no exact node exists, so a short label
                // matches a longer one just in that case.
                val nodos = if (exacto.fetchSemanticsNodes().isNotEmpty()) exacto
                else compose.onAllNodes((hasText(valor, substring = true) or hasContentDescription(valor, substring = true)) and hasClickAction())
                nodos.onFirst().also { runCatching { it.performScrollTo() } }.performClick()
            }
            // Answers the document picker with a file, as the user picking it would.
            "elegir" -> escenario.onActivity { actividad ->
                val pedido = shadowOf(actividad).nextStartedActivityForResult
                shadowOf(actividad).receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(valor).absoluteFile)))
            }
            "alternar" -> compose.onAllNodes(isToggleable()).onFirst().performClick()
            "escribir" -> compose.onAllNodes(hasSetTextAction() and hasText(valor.substringBefore("="), substring = true))
                .onFirst().performTextReplacement(valor.substringAfter("="))
            "esperar" -> {
                // The same amount goes on the Compose clock and the looper, plus real time for
                // background threads capped at 3000 ms: "esperar:5000" sleeps 3 s.
                compose.mainClock.advanceTimeBy(valor.toLong())
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(valor.toLong()))
                Thread.sleep(minOf(valor.toLong(), 3000))
            }
            "red" -> runBlocking {
                // Any value other than "off" turns the network back on.
                conRed = valor != "off"
                if (conRed) FirebaseFirestore.getInstance().enableNetwork().await() else FirebaseFirestore.getInstance().disableNetwork().await()
            }
            "push" -> Robolectric.buildService(MuroMessagingService::class.java).create().get().onMessageReceived(
                RemoteMessage.Builder("app").addData("title", valor.substringBefore("|")).addData("body", valor.substringAfter("|")).build()
            )
            else -> error("Paso desconocido: $paso")
        }
    }

    /** A device starts the activity that the app asked for once its own finished (a restart). */
    private fun relanzar(app: Context) {
        // Peeked, not taken, so a request that isn't a restart stays for the final listing.
        val pedido = shadowOf(app as Application).peekNextStartedActivity() ?: return
        var terminada = false
        escenario.onActivity { terminada = it.isFinishing }
        // Only a finishing activity together with a pending MainActivity intent counts as a
        // restart.
        if (terminada && pedido.component?.className == MainActivity::class.java.name) {
            // Taken off the queue now, so it isn't listed again at the end.
            shadowOf(app).nextStartedActivity
            escenario.close()
            // Launched with the app's own intent, keeping its extras and flags.
            escenario = ActivityScenario.launch(pedido)
            asentar()
        }
    }

    private fun asentar() {
        // Six rounds of 150 ms, about 900 ms of real time, let background threads post their
        // results and the UI recompose.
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
        // Passwords by mail address, used again when the session signs in.
        val claves = mutableMapOf<String, String>()
        estado.getAsJsonArray("cuentas")?.map { it.asJsonObject }?.forEach { cuenta ->
            val correo = cuenta["correo"].asString
            claves[correo] = cuenta["password"].asString
            // Each account is created and stays signed in just long enough to write its profile.
            val uid = auth.createUserWithEmailAndPassword(correo, claves.getValue(correo)).await().user!!.uid
            // The JSON profile gets the new uid and the mail address added; these overwrite keys
            // of the same name.
            val perfil = Gson().fromJson(cuenta.getAsJsonObject("perfil"), Map::class.java) + mapOf("idUsuario" to uid, "correo" to correo)
            db.collection("usuarios").document(uid).set(perfil).await()
            auth.signOut()
        }
        // Keys are "coleccion/id", split at the first slash: "grupos/ABC" writes document ABC in
        // grupos.
        estado.getAsJsonObject("documentos")?.entrySet()?.forEach { (ruta, datos) ->
            db.collection(ruta.substringBefore("/")).document(ruta.substringAfter("/")).set(Gson().fromJson(datos, Map::class.java)).await()
        }
        // The session address must be one of the accounts above, or getValue throws.
        estado["sesion"]?.asString?.let { auth.signInWithEmailAndPassword(it, claves.getValue(it)).await() }
        // Only an explicit true marks the tutorial as seen.
        if (estado["tutorialVisto"]?.asBoolean == true) TutorialManager(app).marcarTutorialVisto()
    }
}
