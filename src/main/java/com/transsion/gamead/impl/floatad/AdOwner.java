package com.transsion.gamead.impl.floatad;

/**
 * The owner FloatAdCache reports to.
 */
public interface AdOwner {
}
