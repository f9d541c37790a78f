package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.table.OrderTable;

/**
 * Forwards to the Room DAO and, unlike the config proxies, seeds nothing.
 */
public class OrderDaoProxy implements OrderDao {

    private final OrderDao self;

    public OrderDaoProxy(OrderDao self) {
        super();
        this.self = self;
    }

    @Override
    public void insert(OrderTable order) {
        self.insert(order);
    }

    @Override
    public void updateRetryCount(int retryCount, String id) {
        self.updateRetryCount(retryCount, id);
    }

    @Override
    public void delete(String id) {
        self.delete(id);
    }
}
