package com.raldero.congregacion.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  private volatile PeticionDao _peticionDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The table that PeticionDao_Impl reads and writes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `peticiones_locales` (`idPeticion` TEXT NOT NULL, `idGrupo` TEXT NOT NULL, `idUsuario` TEXT NOT NULL, `nombreCreador` TEXT NOT NULL, `motivoPor` TEXT NOT NULL, `categoria` TEXT NOT NULL, `descripcion` TEXT NOT NULL, `fechaCreacion` INTEGER NOT NULL, `contadorOrando` INTEGER NOT NULL, `estado` TEXT NOT NULL, `testimonio` TEXT NOT NULL, `sincronizado` INTEGER NOT NULL, PRIMARY KEY(`idPeticion`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f1c3e0b2a7d4c5e8f9a0b1c2d3e4f50')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `peticiones_locales`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsPeticionesLocales = new HashMap<String, TableInfo.Column>(12);
        _columnsPeticionesLocales.put("idPeticion", new TableInfo.Column("idPeticion", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("idGrupo", new TableInfo.Column("idGrupo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("idUsuario", new TableInfo.Column("idUsuario", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("nombreCreador", new TableInfo.Column("nombreCreador", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("motivoPor", new TableInfo.Column("motivoPor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("categoria", new TableInfo.Column("categoria", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("descripcion", new TableInfo.Column("descripcion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("fechaCreacion", new TableInfo.Column("fechaCreacion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("contadorOrando", new TableInfo.Column("contadorOrando", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("estado", new TableInfo.Column("estado", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("testimonio", new TableInfo.Column("testimonio", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPeticionesLocales.put("sincronizado", new TableInfo.Column("sincronizado", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeticionesLocales = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeticionesLocales = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeticionesLocales = new TableInfo("peticiones_locales", _columnsPeticionesLocales, _foreignKeysPeticionesLocales, _indicesPeticionesLocales);
        final TableInfo _existingPeticionesLocales = TableInfo.read(db, "peticiones_locales");
        if (!_infoPeticionesLocales.equals(_existingPeticionesLocales)) {
          return new RoomOpenHelper.ValidationResult(false, "peticiones_locales(com.raldero.congregacion.local.PeticionEntity).\n"
                  + " Expected:\n" + _infoPeticionesLocales + "\n"
                  + " Found:\n" + _existingPeticionesLocales);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6f1c3e0b2a7d4c5e8f9a0b1c2d3e4f50", "9a4b2c1d0e3f5a6b7c8d9e0f1a2b3c4d");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "peticiones_locales");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `peticiones_locales`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PeticionDao.class, PeticionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public PeticionDao peticionDao() {
    if (_peticionDao != null) {
      return _peticionDao;
    } else {
      synchronized(this) {
        if(_peticionDao == null) {
          _peticionDao = new PeticionDao_Impl(this);
        }
        return _peticionDao;
      }
    }
  }
}
