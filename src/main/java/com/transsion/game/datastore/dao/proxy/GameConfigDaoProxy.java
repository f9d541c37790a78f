/*
 * Wraps a GameConfigDao, runs the one-time asset seeding when the first wrapper in the process is
 * built, and then forwards insert and deleteByAppKey unchanged. Seeding hands this proxy to the
 * registered DbInit and runs AssetJsonLoader on the calling thread before the constructor returns.
 */
package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.cache.AssetJsonLoader;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.table.GameConfigTable;

public class GameConfigDaoProxy extends GameConfigDao {

    /**
     * Shared by every instance; volatile so that the unlocked read sees a true written by another
     * thread.
     */
    private static volatile boolean initialized = false;

    private final GameConfigDao delegate;

    public GameConfigDaoProxy(GameConfigDao delegate) {
        this.delegate = delegate;
        ensureInitialized(this);
    }

    // Seeds the table from the bundled asset once per process.
    private static void ensureInitialized(GameConfigDao self) {
        if (initialized) return;
        // The lock is GameConfigDao.class, so any other code that synchronizes on that class
        // shares it.
        synchronized (GameConfigDao.class) {
            if (!initialized) {
                DbInit dbInit = DataInitializer.getDbInit(GameConfigDao.class);
                if (dbInit != null) {
                    dbInit.attachDao(self);
                    final AssetJsonLoader<?> loader = new AssetJsonLoader<>(dbInit);
                    loader.run();
                }
                // The flag is set whether or not a DbInit was found, so a missing registration is
                // never retried.
                initialized = true;
            }
        }
    }

    @Override
    public void insert(GameConfigTable gameConfig) {
        delegate.insert(gameConfig);
    }

    @Override
    public void deleteByAppKey(String appKey) {
        delegate.deleteByAppKey(appKey);
    }
}
