/*
 * Hands out the four DAOs as proxy wrappers around the DAO instances of the shared AppDb. Each
 * wrapper is created on its first request and returned again afterwards. The first request touches
 * AppDbHolder, so that call is what opens the database and needs DataInitializer.init to have run.
 */
package com.transsion.game.datastore;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.dao.DaoProvider;
import com.transsion.game.datastore.dao.proxy.BaseConfigDaoProxy;
import com.transsion.game.datastore.dao.proxy.GameConfigDaoProxy;
import com.transsion.game.datastore.dao.proxy.OrderCacheDaoProxy;
import com.transsion.game.datastore.dao.proxy.OrderDaoProxy;

/**
 * impl for {@link com.transsion.game.datastore.dao.DaoProvider}
 */
public class DaoProviderImpl implements DaoProvider {

    /**
     * Single shared provider, which DbHelper's static getters delegate to.
     */
    static final DaoProvider instance = new DaoProviderImpl();

    private BaseConfigDao baseConfigDao;

    private GameConfigDao gameConfigDao;

    private OrderCacheDao orderCacheDao;

    private OrderDao orderDao;

    /**
     * Builds the proxy once, around the DAO that AppDb_Impl itself caches, so both layers hold a
     * single instance.
     */
    public BaseConfigDao baseConfigDao() {
        if (baseConfigDao == null) {
            BaseConfigDao source = AppDb.AppDbHolder.instance.baseConfigDao();
            baseConfigDao = new BaseConfigDaoProxy(source);
        }
        return baseConfigDao;
    }

    public GameConfigDao gameConfigDao() {
        if (gameConfigDao == null) {
            GameConfigDao source = AppDb.AppDbHolder.instance.gameConfigDao();
            gameConfigDao = new GameConfigDaoProxy(source);
        }
        return gameConfigDao;
    }

    public OrderCacheDao orderCacheDao() {
        if (orderCacheDao == null) {
            OrderCacheDao source = AppDb.AppDbHolder.instance.orderCacheDao();
            orderCacheDao = new OrderCacheDaoProxy(source);
        }
        return orderCacheDao;
    }

    public OrderDao orderDao() {
        if (orderDao == null) {
            OrderDao source = AppDb.AppDbHolder.instance.orderDao();
            orderDao = new OrderDaoProxy(source);
        }
        return orderDao;
    }
}
