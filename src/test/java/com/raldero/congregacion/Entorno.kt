/*
 * Builds the shared starting point for the screen tests. Its constructor empties library
 * singletons left from an earlier test, creates the manifest's providers through
 * prepararDispositivo and starts the ServidorFcm from iniciarServidorFcm. Each test class makes
 * one per test and stops the server with cerrar in @After. Tests seed accounts with cuenta, launch
 * MainActivity with abrir, and drive the UI through helpers that find nodes by visible text or
 * description and act on the first match. The waiting helpers move the Compose clock and the
 * Robolectric main looper together, since app work is posted to both.
 */
package com.raldero.congregacion

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.raldero.congregacion.local.AppDatabase
import com.raldero.congregacion.model.Usuario
import com.raldero.congregacion.stubs.ServidorFcm
import com.raldero.congregacion.util.TutorialManager
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.robolectric.Shadows.shadowOf

/**
 * What each test starts from: the singletons that an earlier test left in this sandbox (each test
 * has a new Application, a device has one per process) cleared, the device prepared as the
 * launcher does it, and the stand-in FCM server running.
 */
class Entorno(private val compose: ComposeTestRule) {
    val app: Context = ApplicationProvider.getApplicationContext()
    val fcm: ServidorFcm
    /**
     * A random suffix, e.g. "GRUPO 1A2B3C4D", gives each test its own group, so group queries and
     * document ids built from it don't meet data written by other tests.
     */
    val grupo = "GRUPO " + UUID.randomUUID().toString().take(8).uppercase()

    init {
        FirebaseApp.clearInstancesForTest()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // TopicsStore is reached by name, and its static clearCaches is called with a null
        // receiver.
        Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches").apply { isAccessible = true }.invoke(null)
        FirebaseAuth.getInstance().signOut()
        // Awaited, so the test starts with Firestore's network enabled whatever the previous use
        // of the singleton left.
        runBlocking { FirebaseFirestore.getInstance().enableNetwork().await() }
        // Runs after the resets, so the providers it creates start from the emptied statics.
        prepararDispositivo()
        fcm = iniciarServidorFcm(app)
    }

    /** An account with its profile in usuarios/{uid}, signed out again. */
    fun cuenta(nombre: String, rol: String = "miembro", estado: String = "activo", idGrupo: String = grupo): Usuario = runBlocking {
        // E.g. "Pastor Juan" gives "pastor.juan." plus six random characters and the fixed domain,
        // so a name can be reused within one test.
        val correo = "${nombre.lowercase().replace(" ", ".")}.${UUID.randomUUID().toString().take(6)}@ejemplo.com"
        // Every account gets CLAVE as its password, which abrir relies on to sign in.
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(correo, CLAVE).await().user!!.uid
        val usuario = Usuario(uid, nombre, correo, idGrupo, rol, estado)
        FirebaseFirestore.getInstance().collection("usuarios").document(uid).set(usuario).await()
        // Signed out so that only abrir decides whether the activity starts with a session.
        FirebaseAuth.getInstance().signOut()
        usuario
    }

    /** Starts MainActivity signed in as [usuario] (or signed out), past the tutorial and the intro. */
    fun abrir(usuario: Usuario? = null, tutorialVisto: Boolean = true): ActivityScenario<MainActivity> {
        // Both steps finish before the launch, so MainActivity sees the tutorial flag and the
        // signed-in user from its first frame.
        runBlocking {
            if (tutorialVisto) TutorialManager(app).marcarTutorialVisto()
            usuario?.let { FirebaseAuth.getInstance().signInWithEmailAndPassword(it.correo, CLAVE).await() }
        }
        val escenario = ActivityScenario.launch(MainActivity::class.java)
        // The 2500 ms carries the app past the intro; with tutorialVisto false no time passes,
        // leaving the tutorial on screen.
        if (tutorialVisto) esperar(2500)
        return escenario
    }

    fun esperar(ms: Long) {
        // The Compose clock and the main looper move by the same amount, since delays in
        // composition follow the first and posted messages the second; waitForIdle then lets
        // recomposition settle.
        compose.mainClock.advanceTimeBy(ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        compose.waitForIdle()
    }

    /** Waits for the condition, letting the main looper run what background work posted to it. */
    fun esperarQue(condicion: () -> Boolean) = compose.waitUntil(5000) {
        shadowOf(Looper.getMainLooper()).idle()
        condicion()
    }

    fun esperarTexto(texto: String) = esperarQue { hayTexto(texto) }

    fun esperarQueNoHaya(texto: String) = esperarQue { !hayTexto(texto) }

    /**
     * Substring match: "33%" would also be found inside "133%".
     */
    fun hayTexto(texto: String) = compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty()

    fun tocar(texto: String) {
        // The node must be clickable and match the text or description exactly; the scroll throws
        // where no scrollable parent is found, so its failure is ignored and the click still
        // happens.
        compose.onAllNodes((hasText(texto) or hasContentDescription(texto)) and hasClickAction()).onFirst()
            .also { runCatching { it.performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    fun alternar() {
        // Only the first toggleable node on screen is switched.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
    }

    fun escribir(etiqueta: String, valor: String) {
        // The label is matched as a substring and the whole content replaced, so "Contraseña" hits
        // whichever field containing that word comes first.
        compose.onAllNodes(hasSetTextAction() and hasText(etiqueta, substring = true)).onFirst().performTextReplacement(valor)
    }

    /** The topics that the FCM library has queued for subscription, as "S!topic," entries. */
    fun temasPorSuscribir(): String =
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).getString("topic_operation_queue", "").orEmpty()

    fun cerrar() = fcm.detener()

    companion object {
        // The one password every account from cuenta gets; tests type it to log in.
        const val CLAVE = "secreto123"
    }
}
