/*
 * Declares the Room database gamepay.db, with four entity tables at schema version 6. It builds
 * one shared instance of it lazily, taking the context from DataInitializer.
 */
package com.transsion.game.datastore;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.transsion.game.datastore.dao.DaoProvider;
import com.transsion.game.datastore.table.BaseConfigTable;
import com.transsion.game.datastore.table.GameConfigTable;
import com.transsion.game.datastore.table.OrderCacheTable;
import com.transsion.game.datastore.table.OrderTable;

@Database(entities = {
        OrderTable.class,
        BaseConfigTable.class,
        GameConfigTable.class,
        OrderCacheTable.class
}, version = 6)
abstract class AppDb extends RoomDatabase implements DaoProvider {
    // The JVM runs this static block once, on first access to instance. DataInitializer.init must
    // already have run, or getContext throws.
    static class AppDbHolder {
        static final AppDb instance;
        static {
            Context context = DataInitializer.getContext();
            RoomDatabase.Builder<AppDb> builder = Room.databaseBuilder(context, AppDb.class, "gamepay.db");
            builder.addMigrations(new DbUpgrade.GameConfigOnlineAmountMigration()
                    , new DbUpgrade.GameConfigDescMigration()
                    , new DbUpgrade.OrderCacheTableMigration());
            builder.setJournalMode(RoomDatabase.JournalMode.TRUNCATE);
            // Only the 1→2, 2→3 and 3→4 migrations are registered. Any upgrade Room cannot chain
            // from them to version 6 drops and recreates every table.
            builder.fallbackToDestructiveMigration();
            builder.allowMainThreadQueries();
            instance = builder.build();
        }
    }
}
