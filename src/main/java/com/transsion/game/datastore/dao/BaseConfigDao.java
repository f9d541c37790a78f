package com.transsion.game.datastore.dao;

import androidx.room.Dao;

/**
 * Room DAO base type that BaseConfigDaoImpl and BaseConfigDaoProxy extend.
 */
@Dao
public abstract class BaseConfigDao {

}
