// Stand-in for the maker's core library (not served here): only the members this SDK calls.
package com.transsion.core.utils;

import android.widget.Toast;

import com.transsion.core.CoreUtil;

public class ToastUtil {
    public static void showToast(String message) {
        Toast.makeText(CoreUtil.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
