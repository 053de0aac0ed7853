package com.raldero.congregacion.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.raldero.congregacion.MainActivity
import java.util.Random

class MuroMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d("FCM_RECEPCION", "¡Llegó un paquete desde la Cloud Function de Firebase!")

        // ==============================================================================
        // 🚀 LECTOR DE DOBLE NODO: NOTIFICATION & DATA
        // ==============================================================================
        val tituloFinal: String?
        val cuerpoFinal: String?

        // 1. Intentamos leer el nodo NOTIFICATION del mensaje
        val notif = remoteMessage.notification
        if (notif != null && notif.title != null && notif.body != null) {
            tituloFinal = notif.title
            cuerpoFinal = notif.body
            Log.d("FCM_RECEPCION", "Leído desde nodo NOTIFICATION oficial de la nube")
        } else {
            // 2. Si estaba vacía, caemos al plan de respaldo: leer el nodo crudo DATA
            tituloFinal = remoteMessage.data["title"] ?: "Nueva Oración"
            cuerpoFinal = remoteMessage.data["body"] ?: "Un hermano subió una petición al muro."
            Log.d("FCM_RECEPCION", "Leído desde nodo DATA")
        }

        Log.d("FCM_RECEPCION", "Desplegando en pantalla -> Título: $tituloFinal | Cuerpo: $cuerpoFinal")

        // Disparamos la pintura visual en la barra del sistema operativo
        mostrarNotificacion(tituloFinal, cuerpoFinal)
    }

    private fun mostrarNotificacion(titulo: String?, cuerpo: String?) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val idCanal = "canal_oracion_alta_prioridad"

        // Preparamos el sonido nativo por defecto del celular
        val sonidoUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // Creamos o actualizamos el canal con máxima prioridad para que vibre y suene SIEMPRE
        val canal = NotificationChannel(
            idCanal,
            "Alertas del Muro",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Avisos urgentes de peticiones de oración."
            enableLights(true)
            enableVibration(true)
            setSound(sonidoUri, null)
        }
        manager.createNotificationChannel(canal)

        // Intent para que al tocarla abra la app en MainActivity
        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // Construimos el diseño de la notificación
        val notificacion = NotificationCompat.Builder(this, idCanal)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(titulo)
            .setContentText(cuerpo)
            .setAutoCancel(true)
            .setSound(sonidoUri)
            .setVibrate(longArrayOf(0, 400, 200, 400))
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()

        // Le asignamos un ID aleatorio para que si entran 5 peticiones, no se pisen
        manager.notify(Random().nextInt(9000), notificacion)
        Log.d("FCM_RECEPCION", "El cartel visual ya fue ordenado al sistema operativo.")
    }
}
