package com.raldero.congregacion.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * Because fallbackToDestructiveMigration is set, raising the version without a migration drops
 * every table, including rows not yet uploaded.
 */
@Database(entities = [PeticionEntity::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun peticionDao(): PeticionDao

    /**
     * A closed instance cannot write again (its DAOs keep statements of the closed connection), so
     * the next obtenerBaseDatos builds a new one.
     */
    override fun close() {
        super.close()
        INSTANCE = null
    }

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun obtenerBaseDatos(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // TRUNCATE journal mode keeps all committed data in the single file that
                // BackupManager copies byte for byte.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "congregacion_database" // Debe coincidir con BackupManager.DB_NAME para los respaldos
                )
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
