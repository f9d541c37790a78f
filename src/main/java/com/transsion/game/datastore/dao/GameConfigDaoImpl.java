/*
 * Implements GameConfigDao on Room. The constructor prepares an insert adapter and a shared delete
 * statement once, and both methods reuse them. Each write asserts it is not inside a suspending
 * transaction, opens its own transaction, and commits only when the statement returns normally;
 * the finally block ends the transaction either way.
 */
package com.transsion.game.datastore.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.GameConfigTable;

@SuppressWarnings("unchecked")
public final class GameConfigDaoImpl extends GameConfigDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GameConfigTable> __insertionAdapterOfGameConfigTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByAppKey;

  public GameConfigDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Because of INSERT OR REPLACE, a row that conflicts with an existing key replaces it instead
    // of being rejected.
    __insertionAdapterOfGameConfigTable = new EntityInsertionAdapter<GameConfigTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GameConfig` (`appKey`,`productId`,`cpProductId`,`productName`,`productDesc`,`onlineAmount`,`level`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GameConfigTable value) {
        // All seven columns are Strings bound to placeholders 1 to 7 in the query's order, and a
        // null field becomes SQL NULL.
        if (value.appKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.appKey);
        }
        if (value.productId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.productId);
        }
        if (value.cpProductId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.cpProductId);
        }
        if (value.productName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.productName);
        }
        if (value.productDesc == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.productDesc);
        }
        if (value.onlineAmount == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.onlineAmount);
        }
        if (value.level == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.level);
        }
      }
    };
    // The single placeholder takes the appKey, and this statement object is shared across calls
    // through acquire and release.
    __preparedStmtOfDeleteByAppKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from gameconfig where appKey = ?";
      }
    };
  }

  @Override
  public void insert(final GameConfigTable gameConfig) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGameConfigTable.insert(gameConfig);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAppKey(final String appKey) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByAppKey.acquire();
    // A null appKey binds NULL, and since appKey = NULL is never true in SQL, such a call deletes
    // no rows.
    if (appKey == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, appKey);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally so it can be acquired again even if the delete
      // throws.
      __preparedStmtOfDeleteByAppKey.release(_stmt);
    }
  }
}
