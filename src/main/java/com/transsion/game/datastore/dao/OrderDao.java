/*
 * Declares writes on order rows keyed by a String id: insert, update the retry count, and delete.
 */
package com.transsion.game.datastore.dao;

import androidx.room.Dao;

import com.transsion.game.datastore.table.OrderTable;

@Dao
public interface OrderDao {

    void insert(OrderTable order);

    void updateRetryCount(int retryCount, String id);

    void delete(String id);
}
