// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry serves:
// collections of documents kept in memory for as long as the process lives, with the members the
// app calls. Objects are stored as field maps (through Gson) and read back with toObject. Its Tasks
// are the real ones from play-services-tasks. disableNetwork()/enableNetwork() make every read and
// write fail while off, as a device with no network would see it; only tests and runs call them.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestore private constructor() {

    private class Escucha(val query: Query, val listener: EventListener<QuerySnapshot>)

    private val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    private val colecciones = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()
    private val escuchas = mutableListOf<Escucha>()

    @Volatile
    private var conRed = true

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun disableNetwork(): Task<Void?> {
        conRed = false
        return Tasks.forResult(null)
    }

    fun enableNetwork(): Task<Void?> {
        conRed = true
        return Tasks.forResult(null)
    }

    /** Runs the function under the store's lock, so its reads and its writes apply together. */
    fun <T> runTransaction(updateFunction: Transaction.Function<T>): Task<T> = tarea {
        val transaccion = Transaction(this)
        // The function runs exactly once under the lock, while real Firestore may run it several
        // times when documents it read change concurrently.
        val (resultado, anteriores) = synchronized(this) {
            updateFunction.apply(transaccion) to transaccion.cambios.map { (ref, campos) -> ref to actualizar(ref, campos) }
        }
        anteriores.forEach { (ref, anterior) -> avisar(ref, anterior) }
        resultado
    }

    internal fun <T> tarea(accion: () -> T): Task<T> {
        // Offline, this stub fails every read and write, while real Firestore serves reads from
        // its local cache and queues writes until the network returns.
        if (!conRed) return Tasks.forException(FirebaseFirestoreException("UNAVAILABLE: the client is offline."))
        return try {
            Tasks.forResult(accion())
        } catch (e: Exception) {
            Tasks.forException(e)
        }
    }

    internal fun aCampos(data: Any): Map<String, Any?> =
        gson.fromJson(gson.toJson(data), object : TypeToken<Map<String, Any?>>() {}.type)

    internal fun <T> aObjeto(campos: Map<String, Any?>, clase: Class<T>): T = gson.fromJson(gson.toJsonTree(campos), clase)

    internal fun leer(ref: DocumentReference): DocumentSnapshot = synchronized(this) {
        DocumentSnapshot(this, ref.id, colecciones[ref.coleccion]?.get(ref.id))
    }

    internal fun consultar(query: Query): QuerySnapshot = synchronized(this) {
        QuerySnapshot(colecciones[query.coleccion].orEmpty().toSortedMap().filter { (_, campos) -> query.cubre(campos) }
            .map { (id, campos) -> DocumentSnapshot(this, id, campos) })
    }

    internal fun escribir(ref: DocumentReference, campos: Map<String, Any?>?) {
        val anterior = synchronized(this) {
            val docs = colecciones.getOrPut(ref.coleccion) { mutableMapOf() }
            if (campos == null) docs.remove(ref.id) else docs.put(ref.id, campos)
        }
        avisar(ref, anterior)
    }

    internal fun actualizar(ref: DocumentReference, cambios: Map<String, Any?>): Map<String, Any?> = synchronized(this) {
        val docs = colecciones[ref.coleccion]
        val actual = docs?.get(ref.id) ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: ${ref.coleccion}/${ref.id}")
        docs[ref.id] = actual + aCampos(cambios)
        actual
    }

    internal fun escuchar(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val escucha = Escucha(query, listener)
        synchronized(this) { escuchas.add(escucha) }
        // The first event arrives synchronously, before addSnapshotListener returns, while real
        // Firestore delivers events asynchronously.
        notificar(escucha)
        return ListenerRegistration { synchronized(this) { escuchas.remove(escucha) } }
    }

    /** Tells every listener whose query covered the document before the change or covers it now. */
    internal fun avisar(ref: DocumentReference, anterior: Map<String, Any?>?) {
        val afectadas = synchronized(this) {
            val versiones = listOfNotNull(anterior, colecciones[ref.coleccion]?.get(ref.id))
            escuchas.filter { e -> e.query.coleccion == ref.coleccion && versiones.any(e.query::cubre) }
        }
        afectadas.forEach(::notificar)
    }

    private fun notificar(escucha: Escucha) {
        if (conRed) escucha.listener.onEvent(consultar(escucha.query), null)
        else escucha.listener.onEvent(null, FirebaseFirestoreException("UNAVAILABLE: the client is offline."))
    }

    companion object {
        private val instancia = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instancia
    }
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val coleccion: String,
    private val condiciones: List<Pair<String, Any?>> = emptyList()
) {
    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, coleccion, condiciones + (field to value))

    fun get(): Task<QuerySnapshot> = firestore.tarea { firestore.consultar(this) }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = firestore.escuchar(this, listener)

    /**
     * Plain equality makes numbers of different types differ: a stored 1 is read back by Gson as
     * Long 1, so whereEqualTo with Int 1 matches nothing here, while real Firestore matches it.
     */
    internal fun cubre(campos: Map<String, Any?>): Boolean = condiciones.all { (campo, valor) -> campos[campo] == valor }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, coleccion, documentPath)
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val coleccion: String,
    val id: String
) {
    fun get(): Task<DocumentSnapshot> = firestore.tarea { firestore.leer(this) }

    fun set(data: Any): Task<Void?> = firestore.tarea { firestore.escribir(this, firestore.aCampos(data)); null }

    fun update(data: Map<String, Any?>): Task<Void?> = firestore.tarea {
        firestore.avisar(this, firestore.actualizar(this, data))
        null
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void?> =
        update(mapOf(field to value) + moreFieldsAndValues.toList().chunked(2).associate { (campo, valor) -> campo as String to valor })

    fun delete(): Task<Void?> = firestore.tarea { firestore.escribir(this, null); null }

    override fun equals(other: Any?) = other is DocumentReference && other.coleccion == coleccion && other.id == id

    override fun hashCode() = 31 * coleccion.hashCode() + id.hashCode()
}

class DocumentSnapshot internal constructor(
    private val firestore: FirebaseFirestore,
    val id: String,
    private val campos: Map<String, Any?>?
) {
    fun exists(): Boolean = campos != null

    fun <T> toObject(valueType: Class<T>): T? = campos?.let { firestore.aObjeto(it, valueType) }

    fun getLong(field: String): Long? = (campos?.get(field) as? Number)?.toLong()

    fun getString(field: String): String? = campos?.get(field) as? String
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.mapNotNull { it.toObject(clazz) }
}

class Transaction internal constructor(private val firestore: FirebaseFirestore) {
    internal val cambios = linkedMapOf<DocumentReference, Map<String, Any?>>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot = firestore.leer(documentRef)

    fun update(documentRef: DocumentReference, field: String, value: Any?): Transaction {
        cambios[documentRef] = cambios[documentRef].orEmpty() + (field to value)
        return this
    }
}
