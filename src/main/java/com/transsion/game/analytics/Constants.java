/*
 * Declares a constants class that holds no members.
 */
package com.transsion.game.analytics;

public class Constants {
}
