/*
 * Declares the two writes on the BaseConfig table: insert one row, and delete every row.
 */
package com.transsion.game.datastore.dao;

import androidx.room.Dao;

import com.transsion.game.datastore.table.BaseConfigTable;

@Dao
public abstract class BaseConfigDao {

    public abstract void insert(BaseConfigTable baseConfig);

    public abstract void deleteAll();
}
