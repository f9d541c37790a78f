/*
 * Passes each OrderDao call straight to the wrapped DAO, with no state beyond the delegate.
 */
package com.transsion.game.datastore.dao.proxy;

import com.transsion.game.datastore.dao.OrderDao;
import com.transsion.game.datastore.table.OrderTable;

/**
 * Forwards to the Room DAO and, unlike the config proxies, seeds nothing.
 */
public class OrderDaoProxy implements OrderDao {

    /**
     * Assigned once, without a null check, so a null delegate fails at the first forwarded call.
     */
    private final OrderDao delegate;

    public OrderDaoProxy(OrderDao delegate) {
        this.delegate = delegate;
    }

    @Override
    public void insert(OrderTable order) {
        delegate.insert(order);
    }

    @Override
    public void updateRetryCount(int retryCount, String id) {
        delegate.updateRetryCount(retryCount, id);
    }

    @Override
    public void delete(String id) {
        delegate.delete(id);
    }
}
