/*
 * Declares writes on order cache rows keyed by a long id: insert that returns the id, an update of
 * either encrypted column, and delete by id.
 */
package com.transsion.game.datastore.dao;

import androidx.room.Dao;

import com.transsion.game.datastore.table.OrderCacheTable;

@Dao
public interface OrderCacheDao {

    /**
     * Returns the id of the new row.
     */
    long insert(OrderCacheTable orderCache);

    void updateEncryptedInfo(String encryptedInfo, long id);

    void updateEncryptedExtra(String encryptedExtra, long id);

    void delete(long id);
}
