/*
 * Sends one push message to a group's topic through the FCM HTTP v1 API. enviarNotificacionAlGrupo
 * moves to the IO dispatcher, gets an OAuth access token from the service account JSON in the app
 * assets, and turns the group id into a topic name with nombreDeTopico. It then POSTs a JSON
 * payload with that token as a bearer header and logs the HTTP result. Any failure is caught and
 * logged, so callers get no signal of success or failure.
 */
package com.raldero.congregacion.messaging

import android.content.Context
import android.util.Log
import com.google.auth.oauth2.GoogleCredentials
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object NotificadorFCM {

    private const val PROJECT_ID = "your-project-id"
    private const val SCOPE_MESSAGING = "https://www.googleapis.com/auth/firebase.messaging"
    // Setting: the system property fcm.url points the sender elsewhere (runs and tests: the stand-in in stubs/fcm).
    private val FCM_URL = System.getProperty("fcm.url") ?: "https://fcm.googleapis.com/v1/projects/$PROJECT_ID/messages:send"
    private val CARACTERES_FUERA_DE_TOPICO = Regex("[^a-zA-Z0-9-_.~%]")

    /** Each character that a topic name may not hold ([a-zA-Z0-9-_.~%] only) becomes "_", here and where the app subscribes. */
    fun nombreDeTopico(texto: String): String = texto.replace(CARACTERES_FUERA_DE_TOPICO, "_")

    // ==============================================================================
    // 1. EXTRACCIÓN DEL TOKEN DE AUTENTICACIÓN (OAuth 2.0 Android Side)
    // ==============================================================================
    private suspend fun obtenerAccessToken(context: Context): String = withContext(Dispatchers.IO) {
        // The asset is read again on every send, and use closes its stream. Without the messaging
        // scope, the token would not be accepted by the send endpoint.
        val credenciales = context.assets.open("llave.json").use { GoogleCredentials.fromStream(it) }
            .createScoped(listOf(SCOPE_MESSAGING))
        // Freshly loaded credentials hold no access token, so this call fetches one. Without it,
        // accessToken would be null and the next line would throw.
        credenciales.refreshIfExpired()
        credenciales.accessToken.tokenValue
    }

    // ==============================================================================
    // 2. EMISOR HTTP V1
    // ==============================================================================
    suspend fun enviarNotificacionAlGrupo(
        context: Context,
        idGrupo: String,
        titulo: String,
        cuerpo: String
    ) {
        withContext(Dispatchers.IO) {
            try {
                val token = obtenerAccessToken(context)
                // Trim and uppercase run before the character replacement. For example, " norte b
                // " becomes "NORTE B", then "NORTE_B", and the topic is "grupo_NORTE_B".
                val groupIdLimpio = nombreDeTopico(idGrupo.trim().uppercase())
                val codigoTopico = "grupo_$groupIdLimpio"

                // Mensaje dirigido al tópico del grupo, con prioridad alta en Android
                val payloadJson = JSONObject().apply {
                    put("message", JSONObject().apply {
                        put("topic", codigoTopico)

                        // Nodo absoluto para forzar despliegue en la barra de notificaciones
                        put("notification", JSONObject().apply {
                            put("title", titulo)
                            put("body", cuerpo)
                        })

                        // Nodo específico de rutas técnicas en Android
                        put("android", JSONObject().apply {
                            put("priority", "HIGH")
                            put("notification", JSONObject().apply {
                                put("sound", "default")
                                put("click_action", "OPEN_ACTIVITY_1")
                            })
                        })
                    })
                }

                val con = URL(FCM_URL).openConnection() as HttpURLConnection
                con.requestMethod = "POST"
                con.connectTimeout = 7000
                con.doOutput = true
                con.setRequestProperty("Authorization", "Bearer $token")
                con.setRequestProperty("Content-Type", "application/json; UTF-8")

                // The body must be fully written and closed before responseCode is read, because
                // that read sends the request and waits for the reply.
                val writer = OutputStreamWriter(con.outputStream, "UTF-8")
                writer.write(payloadJson.toString())
                writer.flush()
                writer.close()

                val responseCode = con.responseCode

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d("FCM_ENVIO", "¡¡ÉXITO TOTAL HTTP V1!! Notificación despachada a: $codigoTopico")
                } else {
                    // errorStream can be null when the server sends no error body, hence the
                    // fallback text.
                    val textoError = con.errorStream?.bufferedReader()?.readText() ?: "Sin detalles"
                    Log.e("FCM_ENVIO", "Rechazo HTTP v1. Código: $responseCode. Detalle: $textoError")
                }
                con.disconnect()
            } catch (e: Exception) {
                // A missing asset, a token failure or a network error all end here and are only
                // logged.
                Log.e("FCM_ENVIO", "Error crítico en el emisor HTTP v1", e)
            }
        }
    }
}
