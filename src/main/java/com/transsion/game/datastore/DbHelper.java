package com.transsion.game.datastore;

import com.transsion.game.datastore.dao.BaseConfigDao;
import com.transsion.game.datastore.dao.GameConfigDao;
import com.transsion.game.datastore.dao.OrderCacheDao;
import com.transsion.game.datastore.dao.OrderDao;

/**
 * DataBase Helper
 */
public class DbHelper {


    /**
     * The first call to any of these getters opens the database, so DataInitializer.init must have
     * run.
     */
    public static BaseConfigDao baseConfigDao() {
        return DaoProviderImpl.instance.baseConfigDao();
    }

    public static GameConfigDao gameConfigDao() {
        return DaoProviderImpl.instance.gameConfigDao();
    }

    public static OrderCacheDao orderCacheDao() {
        return DaoProviderImpl.instance.orderCacheDao();
    }

    public static OrderDao orderDao() {
        return DaoProviderImpl.instance.orderDao();
    }


}
