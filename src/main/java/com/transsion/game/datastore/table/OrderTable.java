/*
 * Room entity keyed by a non-null string id. It stores encrypted order info together with its key
 * and iv as nullable text, plus a retry counter.
 */
package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class OrderTable {

    @NonNull
    @PrimaryKey
    @ColumnInfo
    public String id;

    @ColumnInfo
    public String encryptInfo;

    @ColumnInfo
    public String key;

    @ColumnInfo
    public String iv;

    /**
     * A primitive int, so Room stores it as a NOT NULL integer, and new objects start at 0.
     */
    @ColumnInfo
    public int retryCount;

    @Override
    @NonNull
    public String toString() {
        return "OrderTable{" +
                "id='" + id + '\'' +
                ", encryptInfo='" + encryptInfo + '\'' +
                ", key='" + key + '\'' +
                ", iv='" + iv + '\'' +
                ", retryCount=" + retryCount +
                '}';
    }
}
