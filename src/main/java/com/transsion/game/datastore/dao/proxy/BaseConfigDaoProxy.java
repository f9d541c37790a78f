/*
 * Wraps a BaseConfigDao, loads the bundled seed data when the first wrapper in the process is
 * built, and then forwards insert and deleteAll to the wrapped DAO unchanged. The seed step
 * attaches this proxy, not the delegate, to the registered DbInit and runs AssetJsonLoader
 * synchronously on the constructing thread.
 */
package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.cache.DbInit;
import com.transsion.game.datastore.cache.AssetJsonLoader;
import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.table.BaseConfigTable;

public class BaseConfigDaoProxy extends BaseConfigDao {

    /**
     * Static and volatile, so the unlocked check sees a true that another thread wrote under the
     * lock.
     */
    private static volatile boolean initialized = false;

    private final BaseConfigDao delegate;

    public BaseConfigDaoProxy(BaseConfigDao delegate) {
        this.delegate = delegate;
        ensureInitialized(this);
    }

    // Seeds the table from the bundled asset once per process.
    private static void ensureInitialized(BaseConfigDao self) {
        // The fast path skips the lock once seeding is done, and the check inside the lock stops
        // two racing constructors from both loading.
        if (initialized) return;
        synchronized (BaseConfigDaoProxy.class) {
            if (!initialized) {
                DbInit dbInit = DataInitializer.getDbInit(BaseConfigDao.class);
                if (dbInit != null) {
                    dbInit.attachDao(self);
                    final AssetJsonLoader<?> loader = new AssetJsonLoader<>(dbInit);
                    loader.run();
                }
                // The flag is set even when no DbInit is registered, so a DbInit registered later
                // is never used.
                initialized = true;
            }
        }
    }

    @Override
    public void insert(BaseConfigTable baseConfig) {
        delegate.insert(baseConfig);
    }

    @Override
    public void deleteAll() {
        delegate.deleteAll();
    }
}
