/*
 * Implements PeticionDao over a Room database for the peticiones_locales table. The constructor
 * builds one insert adapter and two reusable delete statements, all tied to the same database.
 * Each DAO method wraps its work in a Callable and passes it to CoroutinesRoom.execute, which runs
 * it away from the caller and resumes the given Continuation with the result. Writes run inside a
 * transaction that is marked successful only after the statement finishes, so an exception rolls
 * it back. Reads bind their arguments, turn each cursor row into a new PeticionEntity, and release
 * the cursor and query in finally. The sincronizado flag is stored as 1 or 0, and the pending
 * query filters on that value.
 */
package com.raldero.congregacion.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PeticionDao_Impl implements PeticionDao {
  // Database shared by the adapter, the two delete statements and every query, so all their
  // transactions run on the same connection pool.
  private final RoomDatabase __db;

  // Reused for both save methods. INSERT OR REPLACE means a row that collides on a key with an
  // existing row replaces it instead of failing, so saving an entity that is already cached
  // overwrites the old copy.
  private final EntityInsertionAdapter<PeticionEntity> __insertionAdapterOfPeticionEntity;

  // Compiled once and reused across calls. Each use must pair acquire with release, as
  // limpiarCache does.
  private final SharedSQLiteStatement __preparedStmtOfLimpiarCache;

  // Like the cache statement, but with one placeholder that is rebound to the id on every call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public PeticionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPeticionEntity = new EntityInsertionAdapter<PeticionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the bind indices below: position n in the column list is
        // placeholder n, so reordering either side swaps stored values.
        return "INSERT OR REPLACE INTO `peticiones_locales` (`idPeticion`,`idGrupo`,`idUsuario`,`nombreCreador`,`motivoPor`,`categoria`,`descripcion`,`fechaCreacion`,`contadorOrando`,`estado`,`testimonio`,`sincronizado`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull SupportSQLiteStatement statement, @NonNull PeticionEntity entity) {
        // Each getter is bound with no null check, so every text column is written as whatever the
        // entity returns.
        statement.bindString(1, entity.getIdPeticion());
        statement.bindString(2, entity.getIdGrupo());
        statement.bindString(3, entity.getIdUsuario());
        statement.bindString(4, entity.getNombreCreador());
        statement.bindString(5, entity.getMotivoPor());
        statement.bindString(6, entity.getCategoria());
        statement.bindString(7, entity.getDescripcion());
        statement.bindLong(8, entity.getFechaCreacion());
        statement.bindLong(9, entity.getContadorOrando());
        statement.bindString(10, entity.getEstado());
        statement.bindString(11, entity.getTestimonio());
        // SQLite has no boolean type, so the flag is stored as an integer. For example, true is
        // written as 1 and false as 0, and the 0 is what obtenerPeticionesPendientes later
        // matches.
        final int _tmp = entity.getSincronizado() ? 1 : 0;
        statement.bindLong(12, _tmp);
      }
    };
    // Has no WHERE clause, so it removes every row in the table.
    this.__preparedStmtOfLimpiarCache = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM peticiones_locales";
        return _query;
      }
    };
    // Removes only the row or rows whose idPeticion equals the bound value.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM peticiones_locales WHERE idPeticion = ?";
        return _query;
      }
    };
  }

  // Saves the whole list in one transaction, so either every entity is written or, if any insert
  // throws, none are. An empty list commits an empty transaction and changes nothing.
  @Override
  public Object guardarPeticiones(final List<PeticionEntity> peticiones,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The transaction must begin before the insert, so that endTransaction in finally can roll
        // back a partial batch.
        __db.beginTransaction();
        try {
          __insertionAdapterOfPeticionEntity.insert(peticiones);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Commits only if setTransactionSuccessful was reached. Otherwise the inserts are
          // discarded and the exception propagates to the Continuation.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same flow as guardarPeticiones, but for a single entity, with the same replace-on-conflict
  // behaviour.
  @Override
  public Object guardarPeticionIndividual(final PeticionEntity peticion,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfPeticionEntity.insert(peticion);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Empties the table inside a transaction and returns Unit. It reports no row count, so callers
  // cannot tell whether anything was deleted.
  @Override
  public Object limpiarCache(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Acquired outside both try blocks, so the outer finally can always return it to the
        // shared statement even when beginTransaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfLimpiarCache.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfLimpiarCache.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes by id through the shared statement. An id with no matching row affects zero rows and
  // completes normally.
  @Override
  public Object deleteById(final String idPeticion, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The id is bound before the try, and the statement is released after execution.
        // Placeholder 1 is the only one in the query.
        _stmt.bindString(_argIndex, idPeticion);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns a group's rows newest first by fechaCreacion. The query is prepared on the calling
  // thread. The cancellation signal lets a cancelled coroutine abort the running query, and false
  // means no transaction is opened for this read.
  @Override
  public Object obtenerPeticionesPorGrupo(final String idGrupo,
      final Continuation<? super List<PeticionEntity>> $completion) {
    final String _sql = "SELECT * FROM peticiones_locales WHERE idGrupo = ? ORDER BY fechaCreacion DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, idGrupo);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PeticionEntity>>() {
      @Override
      @NonNull
      public List<PeticionEntity> call() throws Exception {
        // Passing false and null runs the query directly on the database without copying the
        // cursor and without a separate cancellation hook.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop. A missing column throws
          // here instead of returning wrong data.
          final int _cursorIndexOfIdPeticion = CursorUtil.getColumnIndexOrThrow(_cursor, "idPeticion");
          final int _cursorIndexOfIdGrupo = CursorUtil.getColumnIndexOrThrow(_cursor, "idGrupo");
          final int _cursorIndexOfIdUsuario = CursorUtil.getColumnIndexOrThrow(_cursor, "idUsuario");
          final int _cursorIndexOfNombreCreador = CursorUtil.getColumnIndexOrThrow(_cursor, "nombreCreador");
          final int _cursorIndexOfMotivoPor = CursorUtil.getColumnIndexOrThrow(_cursor, "motivoPor");
          final int _cursorIndexOfCategoria = CursorUtil.getColumnIndexOrThrow(_cursor, "categoria");
          final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
          final int _cursorIndexOfFechaCreacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaCreacion");
          final int _cursorIndexOfContadorOrando = CursorUtil.getColumnIndexOrThrow(_cursor, "contadorOrando");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfTestimonio = CursorUtil.getColumnIndexOrThrow(_cursor, "testimonio");
          final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
          // Sized to the row count so the list does not grow while rows are added. A group with no
          // rows yields an empty list, never null.
          final List<PeticionEntity> _result = new ArrayList<PeticionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PeticionEntity _item;
            final String _tmpIdPeticion;
            _tmpIdPeticion = _cursor.getString(_cursorIndexOfIdPeticion);
            final String _tmpIdGrupo;
            _tmpIdGrupo = _cursor.getString(_cursorIndexOfIdGrupo);
            final String _tmpIdUsuario;
            _tmpIdUsuario = _cursor.getString(_cursorIndexOfIdUsuario);
            final String _tmpNombreCreador;
            _tmpNombreCreador = _cursor.getString(_cursorIndexOfNombreCreador);
            final String _tmpMotivoPor;
            _tmpMotivoPor = _cursor.getString(_cursorIndexOfMotivoPor);
            final String _tmpCategoria;
            _tmpCategoria = _cursor.getString(_cursorIndexOfCategoria);
            final String _tmpDescripcion;
            _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            final long _tmpFechaCreacion;
            // fechaCreacion is read as a long and contadorOrando as an int, matching the bindLong
            // calls used when saving.
            _tmpFechaCreacion = _cursor.getLong(_cursorIndexOfFechaCreacion);
            final int _tmpContadorOrando;
            _tmpContadorOrando = _cursor.getInt(_cursorIndexOfContadorOrando);
            final String _tmpEstado;
            _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            final String _tmpTestimonio;
            _tmpTestimonio = _cursor.getString(_cursorIndexOfTestimonio);
            final boolean _tmpSincronizado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSincronizado);
            // Any nonzero integer reads as true. For example, a stored 1 gives true and a stored 0
            // gives false, reversing the conversion in bind.
            _tmpSincronizado = _tmp != 0;
            _item = new PeticionEntity(_tmpIdPeticion,_tmpIdGrupo,_tmpIdUsuario,_tmpNombreCreador,_tmpMotivoPor,_tmpCategoria,_tmpDescripcion,_tmpFechaCreacion,_tmpContadorOrando,_tmpEstado,_tmpTestimonio,_tmpSincronizado);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The pooled query is released only after the cursor is closed, and it must not be
          // reused after this point.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the rows whose flag was saved as false. The query has no ORDER BY, so the row order is
  // whatever SQLite yields.
  @Override
  public Object obtenerPeticionesPendientes(
      final Continuation<? super List<PeticionEntity>> $completion) {
    final String _sql = "SELECT * FROM peticiones_locales WHERE sincronizado = 0";
    // Takes zero arguments, because the filter value is fixed in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PeticionEntity>>() {
      @Override
      @NonNull
      public List<PeticionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfIdPeticion = CursorUtil.getColumnIndexOrThrow(_cursor, "idPeticion");
          final int _cursorIndexOfIdGrupo = CursorUtil.getColumnIndexOrThrow(_cursor, "idGrupo");
          final int _cursorIndexOfIdUsuario = CursorUtil.getColumnIndexOrThrow(_cursor, "idUsuario");
          final int _cursorIndexOfNombreCreador = CursorUtil.getColumnIndexOrThrow(_cursor, "nombreCreador");
          final int _cursorIndexOfMotivoPor = CursorUtil.getColumnIndexOrThrow(_cursor, "motivoPor");
          final int _cursorIndexOfCategoria = CursorUtil.getColumnIndexOrThrow(_cursor, "categoria");
          final int _cursorIndexOfDescripcion = CursorUtil.getColumnIndexOrThrow(_cursor, "descripcion");
          final int _cursorIndexOfFechaCreacion = CursorUtil.getColumnIndexOrThrow(_cursor, "fechaCreacion");
          final int _cursorIndexOfContadorOrando = CursorUtil.getColumnIndexOrThrow(_cursor, "contadorOrando");
          final int _cursorIndexOfEstado = CursorUtil.getColumnIndexOrThrow(_cursor, "estado");
          final int _cursorIndexOfTestimonio = CursorUtil.getColumnIndexOrThrow(_cursor, "testimonio");
          final int _cursorIndexOfSincronizado = CursorUtil.getColumnIndexOrThrow(_cursor, "sincronizado");
          // Same row mapping as the group query, so a change to the entity's columns must be made
          // in both loops.
          final List<PeticionEntity> _result = new ArrayList<PeticionEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PeticionEntity _item;
            final String _tmpIdPeticion;
            _tmpIdPeticion = _cursor.getString(_cursorIndexOfIdPeticion);
            final String _tmpIdGrupo;
            _tmpIdGrupo = _cursor.getString(_cursorIndexOfIdGrupo);
            final String _tmpIdUsuario;
            _tmpIdUsuario = _cursor.getString(_cursorIndexOfIdUsuario);
            final String _tmpNombreCreador;
            _tmpNombreCreador = _cursor.getString(_cursorIndexOfNombreCreador);
            final String _tmpMotivoPor;
            _tmpMotivoPor = _cursor.getString(_cursorIndexOfMotivoPor);
            final String _tmpCategoria;
            _tmpCategoria = _cursor.getString(_cursorIndexOfCategoria);
            final String _tmpDescripcion;
            _tmpDescripcion = _cursor.getString(_cursorIndexOfDescripcion);
            final long _tmpFechaCreacion;
            _tmpFechaCreacion = _cursor.getLong(_cursorIndexOfFechaCreacion);
            final int _tmpContadorOrando;
            _tmpContadorOrando = _cursor.getInt(_cursorIndexOfContadorOrando);
            final String _tmpEstado;
            _tmpEstado = _cursor.getString(_cursorIndexOfEstado);
            final String _tmpTestimonio;
            _tmpTestimonio = _cursor.getString(_cursorIndexOfTestimonio);
            final boolean _tmpSincronizado;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSincronizado);
            _tmpSincronizado = _tmp != 0;
            _item = new PeticionEntity(_tmpIdPeticion,_tmpIdGrupo,_tmpIdUsuario,_tmpNombreCreador,_tmpMotivoPor,_tmpCategoria,_tmpDescripcion,_tmpFechaCreacion,_tmpContadorOrando,_tmpEstado,_tmpTestimonio,_tmpSincronizado);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps directly to a string, long, int or boolean, so
  // no type converters are needed.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
