package com.transsion.game.datastore.dao;

import androidx.room.Dao;

/**
 * Room DAO base type that GameConfigDaoImpl and GameConfigDaoProxy extend.
 */
@Dao
public abstract class GameConfigDao {

}
