/*
 * Exercises each DAO's writes against the app database after DataInitializer.init, reading back
 * with raw SQL through the same open helper so the checks do not rely on the DAOs. It covers Order
 * insert, retry update and delete, OrderCache generated ids and updates, BaseConfig replacement on
 * insert, and GameConfig deletion by app key.
 */
package com.transsion.game.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.game.datastore.table.OrderCacheTable;
import com.transsion.game.datastore.table.OrderTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void daosWriteThroughTheirStatements() {
        DataInitializer.init(new DataInitializer.Builder(RuntimeEnvironment.getApplication()));

        OrderTable order = new OrderTable();
        order.id = "o1";
        order.encryptInfo = "secret";
        DbHelper.orderDao().insert(order);
        DbHelper.orderDao().updateRetryCount(3, "o1");
        SupportSQLiteDatabase db = AppDb.AppDbHolder.instance.getOpenHelper().getReadableDatabase();
        // The || concatenation puts two columns into one string, so one row() call checks both.
        assertEquals("secret|3", row(db, "select encryptInfo || '|' || retryCount from `Order` where id = 'o1'"));
        DbHelper.orderDao().delete("o1");
        // With the table empty, row returns null because the cursor has no first row.
        assertNull(row(db, "select id from `Order`"));

        OrderCacheTable cache = new OrderCacheTable();
        cache.encryptedPayParams = "params";
        cache.encryptedInfo = "info";
        cache.spKey = "key";
        long first = DbHelper.orderCacheDao().insert(cache);
        long second = DbHelper.orderCacheDao().insert(cache);
        // Inserting the same object twice gives two rows with generated ids, each one higher than
        // the last.
        assertTrue(first > 0 && second == first + 1);
        DbHelper.orderCacheDao().updateEncryptedInfo("info2", first);
        DbHelper.orderCacheDao().updateEncryptedExtra("extra2", first);
        // order_cache uses snake_case column names, unlike the field names.
        assertEquals("info2|extra2", row(db, "select encrypted_info || '|' || encrypted_extra from order_cache where id = " + first));
        DbHelper.orderCacheDao().delete(first);
        // group_concat of the remaining ids shows that only the second row is left.
        assertEquals(String.valueOf(second), row(db, "select group_concat(id) from order_cache"));

        BaseConfigTable base = new BaseConfigTable();
        base.configId = "c1";
        base.mcc = "460";
        DbHelper.baseConfigDao().insert(base);
        base.mcc = "404";
        DbHelper.baseConfigDao().insert(base);
        // Inserting the same configId again replaces the row, so group_concat returns just 404,
        // not 460,404.
        assertEquals("404", row(db, "select group_concat(mcc) from BaseConfig"));
        DbHelper.baseConfigDao().deleteAll();
        // After deleteAll the table is empty.
        assertNull(row(db, "select configId from BaseConfig"));

        GameConfigTable game = new GameConfigTable();
        game.appKey = "k1";
        game.productId = "p1";
        DbHelper.gameConfigDao().insert(game);
        game.appKey = "k2";
        DbHelper.gameConfigDao().insert(game);
        DbHelper.gameConfigDao().deleteByAppKey("k1");
        // deleteByAppKey removed k1's row and left k2's.
        assertEquals("k2", row(db, "select group_concat(appKey) from GameConfig"));
    }

    private static String row(SupportSQLiteDatabase db, String sql) {
        // try-with-resources closes the cursor; the method returns the first column of the first
        // row, or null when there is no row.
        try (Cursor cursor = db.query(sql)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
