package com.transsion.game.datastore.dao;

import androidx.room.Dao;

/**
 * Room DAO type that OrderCacheDaoImpl and OrderCacheDaoProxy implement.
 */
@Dao
public interface OrderCacheDao {

}
