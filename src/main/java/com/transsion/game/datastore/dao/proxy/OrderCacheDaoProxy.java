package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.dao.OrderCacheDao;

/**
 * Holds no state and, unlike the config proxies, seeds nothing.
 */
public class OrderCacheDaoProxy implements OrderCacheDao {

    public OrderCacheDaoProxy(OrderCacheDao self) {
        super();
    }
}
