package com.transsion.gamecore.track;

/**
 * The trackers GameCore reports to, as one type for an observer of both.
 */
public interface GameCoreTracker extends TrackerMcc, TrackerChannel {
}
