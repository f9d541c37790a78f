/*
 * Reads a JSON asset named by a DbInit, parses it with Gson into the type the DbInit declares, and
 * passes the parsed object back through onDataLoaded. The DbInit supplies every input and receives
 * the output, so the loader holds no state beyond that reference. If the asset cannot be opened or
 * parsed, the error is printed and the callback is not called.
 */
package com.transsion.game.datastore.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.transsion.game.datastore.DataInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetJsonLoader<T> implements Runnable {

    private final DbInit<T, ?> dbInit;

    public AssetJsonLoader(DbInit<T, ?> dbInit) {
        this.dbInit = dbInit;
    }

    @Override
    public void run() {
        // Load the asset only when some required version is not positive.
        boolean needLoading = false;
        // An empty versions array leaves needLoading false, so no asset is read.
        for (int v : dbInit.getRequiredVersions()) {
            if (v <= 0) {
                needLoading = true;
                break;
            }
        }
        if (!needLoading) {
            return;
        }
        String assetName = dbInit.getAssetName();
        T result = null;
        // The context comes from DataInitializer, so it has to be set up before run is called.
        Context context = DataInitializer.getContext();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            InputStreamReader reader = new InputStreamReader(inputStream);
            Gson gson = new Gson();
            try {
                result = gson.fromJson(reader, dbInit.getDataType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } finally {
                try {
                    reader.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // A failed open or parse leaves result null, so the DbInit hears nothing.
        if (result != null) {
            dbInit.onDataLoaded(result);
        }
    }

}
