/*
 * A marker type for rewards, with EMPTY as a shared instance.
 */
package com.transsion.gamead;

public interface GameRewardItem {
    GameRewardItem EMPTY = new GameRewardItem() {
    };
}
