package com.transsion.game.datastore.dao;

import androidx.room.Dao;

/**
 * Room DAO type that OrderDaoImpl and OrderDaoProxy implement.
 */
@Dao
public interface OrderDao {

}
