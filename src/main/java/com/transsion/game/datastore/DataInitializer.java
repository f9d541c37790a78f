/*
 * Holds the Application and a registry of DbInit objects keyed by class. These are installed
 * through init and read statically by the database layer. The first init call publishes its
 * instance. Later calls keep that instance and its Application, and only copy their DbInit entries
 * into it under its monitor, which getDbInit also takes.
 */
package com.transsion.game.datastore;

import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;

import com.transsion.game.datastore.cache.DbInit;

import java.util.Objects;

/**
 * 初始化DB、Cache
 */
public class DataInitializer {
    private static volatile DataInitializer instance;

    private final Application application;

    private final ArrayMap<Class<?>, DbInit<?, ?>> dbInits;

    /**
     * Throws NullPointerException if init has never run. The second read under the class lock
     * catches an instance published concurrently.
     */
    private static DataInitializer getInstance() {
        DataInitializer result = instance;
        if (result == null) {
            synchronized (DataInitializer.class) {
                result = instance;
                if (result == null) {
                    throw new NullPointerException();
                }
            }
        }
        return result;
    }

    public static Context getContext() {
        return Objects.requireNonNull(getInstance().application);
    }

    /**
     * Returns null for a class with no registered DbInit. The cast is unchecked, so the caller's
     * type argument is trusted as given.
     */
    public static <T> DbInit<?, T> getDbInit(Class<T> clazz) {
        DataInitializer holder = getInstance();
        synchronized (holder) {
            //noinspection unchecked
            return (DbInit<?, T>) holder.dbInits.get(clazz);
        }
    }

    /**
     * The new instance is always built but is discarded when one already exists. A later call
     * whose builder holds no entries changes nothing.
     */
    public static void init(Builder builder) {
        DataInitializer dataInitializer = new DataInitializer(builder);
        if (instance == null) {
            synchronized (DataInitializer.class) {
                if (instance == null) {
                    instance = dataInitializer;
                    return;
                }
            }
        }
        DataInitializer holder = instance;
        ArrayMap<Class<?>, DbInit<?, ?>> inits = dataInitializer.dbInits;
        if (inits.size() <= 0) {
            return;
        }
        synchronized (holder) {
            for (int i = 0; i < inits.size(); i++) {
                holder.dbInits.put(inits.keyAt(i), inits.valueAt(i));
            }
        }
    }

    private DataInitializer(Builder builder) {
        this.application = builder.application;
        this.dbInits = builder.dbInits;
    }

    public static class Builder {

        private final Application application;

        private final ArrayMap<Class<?>, DbInit<?, ?>> dbInits = new ArrayMap<>();

        public Builder(Application application) {
            this.application = application;
        }

    }

}
