/*
 * Supplies the manual schema migrations that AppDb registers, each adding GameConfig columns or
 * the order_cache table, plus a singleton that can hold extra DbMigration hooks. BaseMigration
 * runs its own step first. It then takes the pending hook list, clearing it under the write lock,
 * and passes each hook the step's version range.
 */
package com.transsion.game.datastore;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 数据库升级
 */
public class DbUpgrade {

    /**
     * Returns the pending list and sets the field to null in one locked step. A list is therefore
     * handed to at most one migration step, and later steps receive null.
     */
    static List takePendingMigrations(DbUpgrade upgrade) {
        upgrade.writeLock.lock();
        List result = upgrade.pendingMigrations;
        upgrade.pendingMigrations = null;
        upgrade.writeLock.unlock();
        return result;
    }

    public static DbUpgrade get() {
        return DbUpgrade.InstanceHolder.instance;
    }

    private DbUpgrade() {
    }

    private final ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();

    private volatile List<DbMigration> pendingMigrations;

    public interface DbMigration {

        void migrate(int startVersion, int endVersion, @NonNull SupportSQLiteDatabase database);

    }

    static abstract class BaseMigration extends Migration {

        public BaseMigration(int startVersion, int endVersion) {
            super(startVersion, endVersion);
        }

        public abstract void onMigrate(@NonNull SupportSQLiteDatabase database);

        @Override
        public final void migrate(@NonNull SupportSQLiteDatabase database) {
            onMigrate(database);
            // Hooks run after onMigrate, so they see the columns or table this step added.
            List<DbMigration> migrations = takePendingMigrations(get());
            // A null or empty list runs no hooks.
            if ((migrations == null ? 0 : migrations.size()) > 0) {
                for (DbMigration migration : migrations) {
                    migration.migrate(startVersion, endVersion, database);
                }
            }
        }
    }

    static class OrderCacheTableMigration extends BaseMigration {

        public OrderCacheTableMigration() {
            super(3, 4);
        }

        @Override
        public void onMigrate(@NonNull SupportSQLiteDatabase database) {
            // IF NOT EXISTS lets this step succeed even when order_cache is already present. The
            // statement matches the table that AppDb_Impl creates and validates.
            database.execSQL("CREATE TABLE IF NOT EXISTS `order_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `encrypted_pay_params` TEXT NOT NULL, `encrypted_info` TEXT NOT NULL, `encrypted_extra` TEXT, `sp_key` TEXT NOT NULL)");
        }

    }

    /** 添加描述字段 */
    static class GameConfigDescMigration extends BaseMigration {

        public GameConfigDescMigration() {
            super(2, 3);
        }

        @Override
        public void onMigrate(@NonNull SupportSQLiteDatabase database) {
            // The new columns are nullable with no default, so existing rows get null in both.
            database.execSQL("ALTER TABLE `GameConfig` ADD `cpProductId` TEXT");
            database.execSQL("ALTER TABLE `GameConfig` ADD `productDesc` TEXT");
        }

    }

    /** 添加 onlineAmount 字段 */
    static class GameConfigOnlineAmountMigration extends BaseMigration {

        public GameConfigOnlineAmountMigration() {
            super(1, 2);
        }

        @Override
        public void onMigrate(@NonNull SupportSQLiteDatabase database) {
            // Existing GameConfig rows get null in onlineAmount after this step.
            database.execSQL("ALTER TABLE `GameConfig` ADD `onlineAmount` TEXT");
        }

    }

    private static class InstanceHolder {
        static final DbUpgrade instance = new DbUpgrade();
    }

}
