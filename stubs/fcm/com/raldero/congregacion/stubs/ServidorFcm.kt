// Stand-in for Google's OAuth 2.0 token service and the Firebase Cloud Messaging HTTP v1 send API,
// which can't be reached here: a small server on loopback, at the host and port of the key file's
// token_uri. It exchanges a JWT assertion signed with the key file's private key for an access
// token, accepts messages:send only with a bearer token it issued, and records each message it
// accepts (topic, title, body) in `recibidos`. The launcher and the tests start it; the app reaches
// it through the fcm.url setting.
package com.raldero.congregacion.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import java.util.Collections
import java.util.UUID

class ServidorFcm(llaveJson: String) {

    data class Mensaje(val topic: String, val title: String, val body: String)

    private val gson = Gson()
    private val llave = gson.fromJson(llaveJson, JsonObject::class.java)
    private val tokenUri = URI(llave["token_uri"].asString)
    private val clientEmail = llave["client_email"].asString
    private val clavePublica: PublicKey = run {
        val pem = llave["private_key"].asString.replace(Regex("-----[A-Z ]+-----|\\s"), "")
        val rsa = KeyFactory.getInstance("RSA")
        val privada = rsa.generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem))) as RSAPrivateCrtKey
        rsa.generatePublic(RSAPublicKeySpec(privada.modulus, privada.publicExponent))
    }
    private val emitidos = Collections.synchronizedSet(mutableSetOf<String>())
    val recibidos: MutableList<Mensaje> = Collections.synchronizedList(mutableListOf())
    private val servidor = HttpServer.create(InetSocketAddress(tokenUri.host, tokenUri.port), 0)

    init {
        servidor.createContext(tokenUri.path) { responder(it, intercambiar(leer(it))) }
        servidor.createContext("/v1/projects/") { responder(it, enviar(it)) }
    }

    fun iniciar(): ServidorFcm = apply { servidor.start() }

    fun detener() = servidor.stop(0)

    /** The JWT-bearer grant: signed by the key file's key, for its client_email, at Google's token audience, unexpired. */
    private fun intercambiar(cuerpo: String): Pair<Int, String> {
        val formulario = cuerpo.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val partes = formulario["assertion"].orEmpty().split(".")
        if (formulario["grant_type"] != "urn:ietf:params:oauth:grant-type:jwt-bearer" || partes.size != 3) return 400 to error("invalid_request")
        val decodificador = Base64.getUrlDecoder()
        val firma = Signature.getInstance("SHA256withRSA").apply {
            initVerify(clavePublica)
            update("${partes[0]}.${partes[1]}".toByteArray())
        }
        val reclamos = gson.fromJson(String(decodificador.decode(partes[1])), JsonObject::class.java)
        val valida = firma.verify(decodificador.decode(partes[2])) &&
            reclamos["iss"]?.asString == clientEmail &&
            reclamos["aud"]?.asString == AUDIENCIA &&
            (reclamos["exp"]?.asLong ?: 0L) > System.currentTimeMillis() / 1000
        if (!valida) return 400 to error("invalid_grant")
        val token = UUID.randomUUID().toString()
        emitidos.add(token)
        return 200 to """{"access_token":"$token","expires_in":3600,"token_type":"Bearer"}"""
    }

    private fun enviar(intercambio: HttpExchange): Pair<Int, String> {
        val token = intercambio.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in emitidos) return 401 to error("UNAUTHENTICATED")
        if (intercambio.requestMethod != "POST" || !intercambio.requestURI.path.endsWith("/messages:send")) return 404 to error("NOT_FOUND")
        val mensaje = gson.fromJson(leer(intercambio), JsonObject::class.java).getAsJsonObject("message")
        val notificacion = mensaje.getAsJsonObject("notification")
        recibidos.add(Mensaje(mensaje["topic"].asString, notificacion["title"].asString, notificacion["body"].asString))
        return 200 to """{"name":"${intercambio.requestURI.path.removeSuffix(":send")}/${recibidos.size}"}"""
    }

    private companion object {
        const val AUDIENCIA = "https://oauth2.googleapis.com/token"
    }

    private fun error(estado: String) = """{"error":"$estado"}"""

    private fun leer(intercambio: HttpExchange) = intercambio.requestBody.readBytes().toString(Charsets.UTF_8)

    private fun responder(intercambio: HttpExchange, respuesta: Pair<Int, String>) {
        val bytes = respuesta.second.toByteArray()
        intercambio.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        intercambio.sendResponseHeaders(respuesta.first, bytes.size.toLong())
        intercambio.responseBody.use { it.write(bytes) }
    }
}
