/*
 * A show listener that also receives the item when a reward is earned.
 */
package com.transsion.gamead;

public interface GameAdRewardShowListener extends GameAdShowListener {
    void onRewardEarned(final GameRewardItem rewardItem);
}
