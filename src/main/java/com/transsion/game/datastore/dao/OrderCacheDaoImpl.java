/*
 * Implements OrderCacheDao on Room. The constructor prepares one insert adapter and three shared
 * statements. Insert returns the new row's id, both column updates go through one private helper,
 * and delete removes a row by id. Each write first asserts it is not inside a suspending
 * transaction, then runs in its own transaction; shared statements are released in finally.
 */
package com.transsion.game.datastore.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.OrderCacheTable;

@SuppressWarnings("unchecked")
public final class OrderCacheDaoImpl implements OrderCacheDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OrderCacheTable> __insertionAdapterOfOrderCacheTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEncryptedInfo;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEncryptedExtra;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public OrderCacheDaoImpl(RoomDatabase __db) {
    super();
    this.__db = __db;
    __insertionAdapterOfOrderCacheTable = new EntityInsertionAdapter<OrderCacheTable>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a key conflict fail instead of replacing the row, and nullif(?, 0)
        // writes NULL for the id when the bound id is 0.
        return "INSERT OR ABORT INTO `order_cache` (`id`,`encrypted_pay_params`,`encrypted_info`,`encrypted_extra`,`sp_key`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderCacheTable value) {
        // The id is a primitive long, so it is bound directly with no null branch.
        stmt.bindLong(1, value.id);
        if (value.encryptedPayParams == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.encryptedPayParams);
        }
        if (value.encryptedInfo == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.encryptedInfo);
        }
        // The encrypted_extra column is filled from the extraInfo field.
        if (value.extraInfo == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.extraInfo);
        }
        if (value.spKey == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.spKey);
        }
      }
    };
    __preparedStmtOfUpdateEncryptedInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update order_cache set encrypted_info=? where id=?";
      }
    };
    __preparedStmtOfUpdateEncryptedExtra = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update order_cache set encrypted_extra=? where id=?";
      }
    };
    __preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from order_cache where id =?";
      }
    };
  }

  @Override
  public long insert(final OrderCacheTable orderCache) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is taken inside the try and returned only after setTransactionSuccessful, so the
      // finally commits before the caller gets it.
      long _result = __insertionAdapterOfOrderCacheTable.insertAndReturnId(orderCache);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateEncryptedInfo(final String encryptedInfo, final long id) {
    update(__preparedStmtOfUpdateEncryptedInfo, encryptedInfo, id);
  }

  @Override
  public void updateEncryptedExtra(final String encryptedExtra, final long id) {
    update(__preparedStmtOfUpdateEncryptedExtra, encryptedExtra, id);
  }

  /**
   * Serves both update methods. It binds the value (or NULL) to placeholder 1 and the id to
   * placeholder 2, which fits both queries because each has the form set column=? where id=?. An
   * id with no row updates nothing and raises no error.
   */
  private void update(final SharedSQLiteStatement statement, final String value, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = statement.acquire();
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    _stmt.bindLong(2, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Each caller passes its own shared statement, and that same one is released here.
      statement.release(_stmt);
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // An id that matches no row deletes nothing and does not throw.
    _stmt.bindLong(1, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }
}
