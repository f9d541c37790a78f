/*
 * Passes each OrderCacheDao call straight to the wrapped DAO and returns insert's row id
 * unchanged. It keeps no state beyond the delegate.
 */
package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.table.OrderCacheTable;

/**
 * Forwards to the Room DAO and, unlike the config proxies, seeds nothing.
 */
public class OrderCacheDaoProxy implements OrderCacheDao {

    /**
     * Set once in the constructor and never checked, so a null delegate fails only when a method
     * is first called.
     */
    private final OrderCacheDao delegate;

    public OrderCacheDaoProxy(OrderCacheDao delegate) {
        this.delegate = delegate;
    }

    @Override
    public long insert(OrderCacheTable orderCache) {
        // The id from the delegate is returned as is.
        return delegate.insert(orderCache);
    }

    @Override
    public void updateEncryptedInfo(String encryptedInfo, long id) {
        delegate.updateEncryptedInfo(encryptedInfo, id);
    }

    @Override
    public void updateEncryptedExtra(String encryptedExtra, long id) {
        delegate.updateEncryptedExtra(encryptedExtra, id);
    }

    @Override
    public void delete(long id) {
        delegate.delete(id);
    }
}
