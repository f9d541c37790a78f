/*
 * Implements BaseConfigDao on Room. The constructor builds a reusable insert adapter and a shared
 * delete statement, and each public method runs its statement in its own transaction. Each method
 * calls assertNotSuspendingTransaction first and ends the transaction in finally, so a statement
 * that throws is rolled back rather than committed.
 */
package com.transsion.game.datastore.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.BaseConfigTable;

@SuppressWarnings("unchecked")
public final class BaseConfigDaoImpl extends BaseConfigDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BaseConfigTable> __insertionAdapterOfBaseConfigTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BaseConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that conflicts with an existing key replace that row instead
    // of failing.
    __insertionAdapterOfBaseConfigTable = new EntityInsertionAdapter<BaseConfigTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BaseConfig` (`configId`,`mcc`,`level`,`amount`,`mccMnc`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BaseConfigTable value) {
        // Placeholders are 1-based in the query's column order, and each null String field is
        // bound as SQL NULL rather than passed to bindString.
        if (value.configId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.configId);
        }
        if (value.mcc == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mcc);
        }
        if (value.level == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.level);
        }
        if (value.amount == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.amount);
        }
        if (value.mccMnc == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mccMnc);
        }
      }
    };
    __preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from baseconfig";
      }
    };
  }

  @Override
  public void insert(final BaseConfigTable baseConfig) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBaseConfigTable.insert(baseConfig);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it goes
    // back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
