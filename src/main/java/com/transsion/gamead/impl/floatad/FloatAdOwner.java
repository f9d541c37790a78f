/*
 * The AdOwner for float ads, holding the AdCache it works with.
 */
package com.transsion.gamead.impl.floatad;

class FloatAdOwner implements AdOwner {
    final AdCache adCache;

    FloatAdOwner(AdCache adCache) {
        this.adCache = adCache;
    }
}
