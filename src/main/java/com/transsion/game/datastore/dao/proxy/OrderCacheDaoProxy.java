package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.table.OrderCacheTable;

/**
 * Forwards to the Room DAO and, unlike the config proxies, seeds nothing.
 */
public class OrderCacheDaoProxy implements OrderCacheDao {

    private final OrderCacheDao self;

    public OrderCacheDaoProxy(OrderCacheDao self) {
        super();
        this.self = self;
    }

    @Override
    public long insert(OrderCacheTable orderCache) {
        return self.insert(orderCache);
    }

    @Override
    public void updateEncryptedInfo(String encryptedInfo, long id) {
        self.updateEncryptedInfo(encryptedInfo, id);
    }

    @Override
    public void updateEncryptedExtra(String encryptedExtra, long id) {
        self.updateEncryptedExtra(encryptedExtra, id);
    }

    @Override
    public void delete(long id) {
        self.delete(id);
    }
}
