/*
 * Room entity that holds a game product's configuration as text columns. appKey and productId are
 * declared non-null, and toString prints every column.
 */
package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity
public class GameConfigTable {

    @NonNull
    @ColumnInfo
    public String appKey;

    @NonNull
    @ColumnInfo
    public String productId;

    @ColumnInfo
    public String cpProductId;

    @ColumnInfo
    public String productName;

    @ColumnInfo
    public String productDesc;

    @ColumnInfo
    public String onlineAmount;

    @ColumnInfo
    public String level;

    @Override
    @NonNull
    public String toString() {
        return "GameConfigTable{" +
                "appKey='" + appKey + '\'' +
                ", productId='" + productId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", onlineAmount='" + onlineAmount + '\'' +
                ", level='" + level + '\'' +
                '}';
    }
}
