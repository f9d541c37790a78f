package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.dao.OrderDao;

/**
 * Holds no state and, unlike the config proxies, seeds nothing.
 */
public class OrderDaoProxy implements OrderDao {

    public OrderDaoProxy(OrderDao self) {
        super();
    }
}
