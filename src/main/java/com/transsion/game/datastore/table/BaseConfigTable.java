/*
 * Room entity that stores one row per configId, which is the non-null primary key. The mcc, level,
 * amount and mccMnc columns are nullable text, and toString prints all five fields.
 */
package com.transsion.game.datastore.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class BaseConfigTable {
    @NonNull
    @PrimaryKey
    @ColumnInfo
    public String configId;

    @ColumnInfo
    public String mcc;

    @ColumnInfo
    public String level;

    @ColumnInfo
    public String amount;

    @ColumnInfo
    public String mccMnc;

    @Override
    @NonNull
    public String toString() {
        return "BaseConfigTable{" +
                "configId='" + configId + '\'' +
                ", mcc='" + mcc + '\'' +
                ", level='" + level + '\'' +
                ", amount='" + amount + '\'' +
                ", mccMnc='" + mccMnc + '\'' +
                '}';
    }
}
