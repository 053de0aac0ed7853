package com.raldero.congregacion.local

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Respaldo y restauración de la base de datos local mediante copia binaria del archivo.
 */
class BackupManager(private val context: Context) {

    companion object {
        /**
         * This must match the name passed to Room.databaseBuilder, or export and import read and
         * write a different file.
         */
        const val DB_NAME = "congregacion_database"
    }

    /**
     * Exporta la base de datos de Room (.db) directamente a un OutputStream.
     */
    fun exportarBackup(outputStream: OutputStream): Result<Unit> {
        return try {
            val dbFile = context.getDatabasePath(DB_NAME)
            // If the file is missing, Room has never created it here, and nothing is written to
            // the stream.
            if (!dbFile.exists()) {
                return Result.failure(Exception("La base de datos todavía no contiene registros locales."))
            }

            // Only the input is closed here, and the caller keeps ownership of outputStream.
            FileInputStream(dbFile).use { input ->
                input.copyTo(outputStream)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Restaura la base de datos de Room desde un FileInputStream.
     * Elimina los archivos residuales WAL (Write-Ahead Logging) y SHM tras la copia.
     */
    fun importarBackup(inputStream: FileInputStream): Result<Unit> {
        return try {
            val dbTarget = context.getDatabasePath(DB_NAME)
            val dbDir = dbTarget.parentFile
            // This covers a fresh install where the databases directory does not exist yet.
            if (dbDir != null && !dbDir.exists()) {
                dbDir.mkdirs()
            }

            // Sobrescribimos el archivo de la base de datos con el contenido recibido
            FileOutputStream(dbTarget).use { output ->
                inputStream.copyTo(output)
            }

            // Eliminamos los archivos WAL y SHM residuales si existen
            val walFile = File(dbTarget.path + "-wal")
            val shmFile = File(dbTarget.path + "-shm")
            // Otherwise SQLite could apply a leftover journal from the old file on top of the
            // restored copy.
            if (walFile.exists()) walFile.delete()
            if (shmFile.exists()) shmFile.delete()

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Genera un nombre de archivo con fecha y hora para el respaldo binario de Room.
     */
    fun generarNombreArchivoBackup(): String {
        // The year-first timestamp makes backup file names sort in chronological order.
        val sdf = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault())
        val fechaHora = sdf.format(java.util.Date())
        return "ManosUnidas_Backup_$fechaHora.db"
    }
}
