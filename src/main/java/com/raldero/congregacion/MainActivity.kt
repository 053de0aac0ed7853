/*
 * Hosts the app's only Compose UI and chooses the whole screen in a fixed priority order: the
 * tutorial flag, then a pending closing message, then the collaboration dialog, and last the
 * screen state exposed by AuthViewModel. Auth screens move between each other only by calling
 * AuthViewModel methods, which change estadoPantalla and trigger recomposition. Backup export and
 * import run on the IO dispatcher and close the shared database first. Afterwards the app either
 * ends the process through the closing screen or restarts the activity stack. The two
 * mutableStateOf fields are read inside setContent, so setting them from any callback swaps the
 * full screen.
 */
package com.raldero.congregacion

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raldero.congregacion.local.AppDatabase
import com.raldero.congregacion.local.BackupManager
import com.raldero.congregacion.ui.theme.ActivacionGrupoScreen
import com.raldero.congregacion.ui.theme.CambiarPasswordScreen
import com.raldero.congregacion.ui.theme.GestionMiembrosScreen
import com.raldero.congregacion.ui.theme.InformesScreen
import com.raldero.congregacion.ui.theme.MuroScreen
import com.raldero.congregacion.ui.theme.OnboardingScreen
import com.raldero.congregacion.ui.theme.PantallaEsperaScreen
import com.raldero.congregacion.ui.theme.PantallaIntroScreen
import com.raldero.congregacion.ui.theme.RegistroScreen
import com.raldero.congregacion.util.TutorialManager
import com.raldero.congregacion.viewmodel.AdminGrupoViewModel
import com.raldero.congregacion.viewmodel.AuthViewModel
import com.raldero.congregacion.viewmodel.EstadoPantalla
import com.raldero.congregacion.viewmodel.MuroViewModel
import java.io.File
import java.io.FileOutputStream
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    private val authViewModel: AuthViewModel by viewModels()
    private val muroViewModel: MuroViewModel by viewModels()
    /**
     * Lazy, so the manager is first built when setContent reads it, with the activity as its
     * context.
     */
    private val tutorialManager by lazy { TutorialManager(this) }

    /**
     * Non-null only after a successful export; while set, it replaces every other screen with
     * PantallaCierreEstetico, which then ends the process.
     */
    val mensajeCierreSeguro = mutableStateOf<String?>(null)
    /**
     * While true, the dialog is drawn instead of the current screen, not over it, because it sits
     * in the same when as the screens.
     */
    val mostrarDialogoColaboracion = mutableStateOf(false)

    /**
     * Kept as a field so it is registered during construction, before the activity starts, as the
     * Activity Result API requires; a cancelled picker yields null and nothing happens.
     */
    private val seleccionarArchivoBackupLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: android.net.Uri? ->
        if (uri != null) importarBackupDesdeUri(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // A null initial value means the stored tutorial flag has not been read yet,
                    // so a spinner shows instead of briefly flashing either onboarding or the app.
                    val mostrarTutorial by tutorialManager.mostrarTutorial.collectAsState(initial = null)
                    val pantalla by authViewModel.estadoPantalla.collectAsState()
                    val usuario by authViewModel.usuarioAutenticado.collectAsState()

                    when {
                        mostrarTutorial == null -> {
                            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator()
                            }
                        }
                        mostrarTutorial == true -> {
                            // Once the tutorial manager's flow emits false after
                            // marcarTutorialVisto, the when falls through to the later branches
                            // without any explicit navigation.
                            OnboardingScreen(onFinish = { lifecycleScope.launch { tutorialManager.marcarTutorialVisto() } })
                        }
                        mensajeCierreSeguro.value != null -> {
                            PantallaCierreEstetico(
                                mensaje = mensajeCierreSeguro.value!!,
                                alTerminar = {
                                    finishAffinity()
                                    exitProcess(0)
                                }
                            )
                        }
                        mostrarDialogoColaboracion.value -> {
                            DialogoColaboracion(
                                onDismiss = { mostrarDialogoColaboracion.value = false },
                                onConfirm = {
                                    mostrarDialogoColaboracion.value = false
                                    abrirMercadoPago()
                                }
                            )
                        }
                        else -> {
                            // Branches that need the user read usuario with !!, so the view model
                            // must publish usuarioAutenticado before moving to Muro, Informes or
                            // GestionMiembros.
                            when (pantalla) {
                                is EstadoPantalla.Intro -> PantallaIntroScreen({ authViewModel.verificarEstadoUsuario() })
                                is EstadoPantalla.Cargando -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                                is EstadoPantalla.Registro -> RegistroScreen(authViewModel, { authViewModel.verificarEstadoUsuario() })
                                is EstadoPantalla.ActivacionIglesia -> {
                                    ActivacionGrupoScreen(authViewModel, { authViewModel.cerrarSesion() })
                                }
                                is EstadoPantalla.Espera -> PantallaEsperaScreen(
                                    nombreCompleto = usuario?.nombreCompleto ?: "Hno/a",
                                    idGrupo = usuario?.idGrupo ?: "",
                                    onCerrarSesion = { authViewModel.cerrarSesion() }
                                )
                                is EstadoPantalla.Muro -> {
                                    val userActual = usuario!!
                                    MuroScreen(
                                        usuario = userActual,
                                        muroViewModel = muroViewModel,
                                        onCerrarSesion = { authViewModel.cerrarSesion() },
                                        onNavegarInformes = { authViewModel.navegarAInformes() },
                                        onNavegarCambiarPassword = { authViewModel.navegarACambiarPassword() },
                                        onNavegarGestionMiembros = { authViewModel.navegarAGestionMiembros() },
                                        onVerTutorialClick = { lifecycleScope.launch { tutorialManager.reiniciarTutorial() } },
                                        onExportarBackup = { dispararExportarBackup() },
                                        onImportarBackup = { dispararImportarBackup() },
                                        onColaborarClick = { mostrarDialogoColaboracion.value = true }
                                    )
                                }
                                is EstadoPantalla.Informes -> InformesScreen(usuario!!, muroViewModel, { authViewModel.navegarAMuro() })
                                is EstadoPantalla.CambiarPassword -> CambiarPasswordScreen(authViewModel, { authViewModel.navegarAMuro() })
                                is EstadoPantalla.GestionMiembros -> {
                                    // With no navigation host, viewModel() resolves to the
                                    // activity's store, so the same AdminGrupoViewModel instance
                                    // survives leaving and re-entering this screen.
                                    val adminViewModel: AdminGrupoViewModel = viewModel()
                                    val userActual = usuario!!
                                    GestionMiembrosScreen(adminViewModel, userActual, userActual.idGrupo, { authViewModel.navegarAMuro() })
                                }
                                else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the picked file into the cache before closing the database. If reading the URI
     * throws, baseCerrada is still false, and the app shows an error toast but keeps running on
     * the open database instead of restarting.
     */
    private fun importarBackupDesdeUri(uri: android.net.Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Once the database is closed, the screens must rebuild on a new instance, whatever the result.
            var baseCerrada = false
            try {
                val tempFile = File(cacheDir, "temp_import.db")
                // The input is copied fully before the database is touched, so a slow or failing
                // source cannot leave the app with a closed database and no data.
                contentResolver.openInputStream(uri)?.use { input -> FileOutputStream(tempFile).use { output -> input.copyTo(output) } }
                AppDatabase.obtenerBaseDatos(this@MainActivity).close()
                baseCerrada = true
                // The import reads from the local copy, not from the URI. Success and failure both
                // restart the screens, because either way the database is already closed.
                val result = BackupManager(this@MainActivity).importarBackup(tempFile.inputStream())
                withContext(Dispatchers.Main) {
                    if (result.isSuccess) {
                        Toast.makeText(this@MainActivity, "Restauración exitosa", Toast.LENGTH_LONG).show()
                        reiniciarPantallas()
                    } else { Toast.makeText(this@MainActivity, "Error en la importación", Toast.LENGTH_LONG).show(); reiniciarPantallas() }
                }
            } catch (e: Exception) { withContext(Dispatchers.Main) { Toast.makeText(this@MainActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show(); if (baseCerrada) reiniciarPantallas() } }
        }
    }

    /**
     * Writes the backup into filesDir/backups under a name from generarNombreArchivoBackup, then
     * offers it through the share chooser.
     */
    fun dispararExportarBackup() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Database is closed before exporting, and the open screens stay bound to the closed
                // instance. This is why a successful export ends on the closing screen, and a failed
                // one rebuilds the screens, rather than returning to normal navigation.
                AppDatabase.obtenerBaseDatos(this@MainActivity).close()
                val manager = BackupManager(this@MainActivity)
                // mkdirs runs only on the first export; later exports reuse the folder and add one
                // file each.
                val backupDir = File(filesDir, "backups").apply { if (!exists()) mkdirs() }
                val backupFile = File(backupDir, manager.generarNombreArchivoBackup())
                // use closes the stream even when exportarBackup fails or the share step throws.
                FileOutputStream(backupFile).use { os ->
                    if (manager.exportarBackup(os).isSuccess) {
                        // The authority must match a FileProvider declared for this package. The
                        // file lives in private storage, so it can only be shared as a content
                        // URI.
                        val uri = FileProvider.getUriForFile(this@MainActivity, "$packageName.fileprovider", backupFile)
                        withContext(Dispatchers.Main) {
                            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that URI
                            // without gaining any storage permission of its own.
                            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply { type = "application/octet-stream"; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) }, "Compartir backup"))
                            // Setting the message right after launching the chooser starts the
                            // four-second closing countdown behind it.
                            mensajeCierreSeguro.value = "Copia generada. Selecciona WhatsApp para enviarla."
                        }
                    } else throw Exception("Fallo en la exportación")
                }
            } catch (e: Exception) { withContext(Dispatchers.Main) { Toast.makeText(this@MainActivity, "Error: ${e.message}", Toast.LENGTH_LONG).show(); reiniciarPantallas() } }
        }
    }

    /** Finishes the activity stack and starts it again, so every screen rebuilds on a new database instance. */
    private fun reiniciarPantallas() { finishAffinity(); startActivity(intent) }

    /**
     * The MIME filter limits the picker to generic binary files, the same type the export declares
     * when sharing.
     */
    fun dispararImportarBackup() { seleccionarArchivoBackupLauncher.launch(arrayOf("application/octet-stream")) }

    /**
     * Opens the fixed collaboration link in whatever app handles ACTION_VIEW for it.
     */
    fun abrirMercadoPago() {
        val url = "https://link.mercadopago.com.ar/colaboracionejemplo"
        startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)))
    }
}

/**
 * Full-screen farewell shown before the process exits; the caller decides what happens when the
 * delay ends.
 */
@Composable
fun PantallaCierreEstetico(mensaje: String, alTerminar: () -> Unit) {
    // Shows the closing screen for four seconds, then hands control back
    LaunchedEffect(Unit) { delay(4000); alTerminar() }
    // Children are centred on both axes, with 28 dp of padding keeping the message off the screen
    // edges.
    Column(Modifier.fillMaxSize().padding(28.dp), Arrangement.Center, Alignment.CenterHorizontally) {
        Text("🙏", fontSize = 64.sp)
        Text(mensaje, Modifier.padding(16.dp), textAlign = TextAlign.Center)
        CircularProgressIndicator()
    }
}

/**
 * Both the dismiss button and tapping outside or pressing back call onDismiss, so any of them just
 * hides the dialog. Only the confirm button leads to abrirMercadoPago.
 */
@Composable
fun DialogoColaboracion(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onConfirm) { Text("Colaborar") } },
        dismissButton = { TextButton(onDismiss) { Text("Ahora no") } },
        title = { Text("Colaborar con la app") },
        text = { Text("Tu aporte voluntario por Mercado Pago ayuda a mantener el muro de oración.") }
    )
}
