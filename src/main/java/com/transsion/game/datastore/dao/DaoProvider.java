/*
 * Gives the base-config, game-config, order-cache and order DAOs through one interface.
 */
package com.transsion.game.datastore.dao;

/**
 * The four DAOs of the game database, as AppDb and DaoProviderImpl hand them out.
 */
public interface DaoProvider {

    BaseConfigDao baseConfigDao();

    GameConfigDao gameConfigDao();

    OrderCacheDao orderCacheDao();

    OrderDao orderDao();
}
