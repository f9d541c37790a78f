/*
 * Declares no methods, so the registry never records an observer under it.
 */
package com.transsion.gamecore.track;

public interface TrackerAccount {

}
