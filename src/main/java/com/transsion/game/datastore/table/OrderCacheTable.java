/*
 * Room entity that caches an order as encrypted strings keyed by a long id. encryptedPayParams,
 * encryptedInfo and spKey are NOT NULL columns, while extraInfo may be null.
 */
package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class OrderCacheTable {

    /**
     * A plain long key without autoGenerate, so callers must supply distinct ids; every row left
     * at the default 0 would share one key.
     */
    @PrimaryKey
    @ColumnInfo
    public long id;

    @NonNull
    @ColumnInfo
    public String encryptedPayParams;

    @NonNull
    @ColumnInfo
    public String encryptedInfo;

    @ColumnInfo
    public String extraInfo;

    @NonNull
    @ColumnInfo
    public String spKey;

    @Override
    @NonNull
    public String toString() {
        return "OrderCacheTable{" +
                "id=" + id +
                ", encryptedPayParams='" + encryptedPayParams + '\'' +
                ", encryptedInfo='" + encryptedInfo + '\'' +
                ", spKey='" + spKey + '\'' +
                '}';
    }
}
