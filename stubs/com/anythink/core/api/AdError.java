// Stand-in for the TopOn ad SDK (not served here): only the members this SDK calls.
package com.anythink.core.api;

/**
 * A load or show error. The code is always a number in a String, as callers parse it with
 * Integer.parseInt.
 */
public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullErrorInfo() {
        return "code[ " + code + " ], desc[ " + desc + " ]";
    }

    @Override
    public String toString() {
        return getFullErrorInfo();
    }
}
