/*
 * Describes bundled seed data for AssetJsonLoader (asset name, Gson type, required versions) and
 * takes the DAO and the parsed result.
 */
package com.transsion.game.datastore.cache;

import androidx.annotation.NonNull;

import java.lang.reflect.Type;

public interface DbInit<T, Dao> {
    @NonNull
    Type getDataType();
    @NonNull
    String getAssetName();
    void attachDao(Dao dao);

    void onDataLoaded(@NonNull T data);
    @NonNull
    int[] getRequiredVersions();
}
