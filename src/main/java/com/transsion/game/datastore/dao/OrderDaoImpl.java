/*
 * Implements OrderDao on Room. The constructor builds an insert adapter and two shared statements
 * once. Each write asserts it is not inside a suspending transaction, runs its statement in its
 * own transaction, commits only when the statement returns normally, and releases any shared
 * statement in finally.
 */
package com.transsion.game.datastore.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.transsion.game.datastore.table.OrderTable;

@SuppressWarnings("unchecked")
public final class OrderDaoImpl implements OrderDao {

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OrderTable> __insertionAdapterOfOrderTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdateRetryCount;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public OrderDaoImpl(RoomDatabase __db) {
    super();
    this.__db = __db;
    __insertionAdapterOfOrderTable = new EntityInsertionAdapter<OrderTable>(__db) {
      @Override
      public String createQuery() {
        // Order is an SQL keyword, so the table name is quoted with backticks here and in the two
        // queries below. INSERT OR REPLACE makes a conflicting key overwrite the existing row.
        return "INSERT OR REPLACE INTO `Order` (`id`,`encryptInfo`,`key`,`iv`,`retryCount`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderTable value) {
        // Placeholders 1 to 4 are nullable Strings, and a null field becomes SQL NULL.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.encryptInfo == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.encryptInfo);
        }
        if (value.key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.key);
        }
        if (value.iv == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.iv);
        }
        // retryCount is a primitive int, widened to long, with no null branch.
        stmt.bindLong(5, value.retryCount);
      }
    };
    __preparedStmtOfUpdateRetryCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "update `order` set retryCount=? where id=?";
      }
    };
    __preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from `order` where id=?";
      }
    };
  }

  @Override
  public void insert(final OrderTable order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrderTable.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRetryCount(final int retryCount, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRetryCount.acquire();
    _stmt.bindLong(1, retryCount);
    // A null id binds NULL, and id=NULL matches no row, so nothing is updated.
    if (id == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateRetryCount.release(_stmt);
    }
  }

  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // As in updateRetryCount, a null id deletes no rows.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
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
