/*
 * Declares the writes on the GameConfig table: insert one row, and delete the rows for one appKey.
 */
package com.transsion.game.datastore.dao;

import androidx.room.Dao;

import com.transsion.game.datastore.table.GameConfigTable;

@Dao
public abstract class GameConfigDao {

    public abstract void insert(GameConfigTable gameConfig);

    public abstract void deleteByAppKey(String appKey);
}
