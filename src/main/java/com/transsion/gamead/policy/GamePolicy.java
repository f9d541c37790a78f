/*
 * Adds a privacy-policy overlay with an agree checkbox over an activity, but only when the
 * encrypted preference privacy_switch equals 1. Ticking the box updates a static flag that
 * isChecked reads, and tapping the underlined policy text opens PolicyActivity.
 */
package com.transsion.gamead.policy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.transsion.core.utils.ToastUtil;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamead.GameSdkUtils;
import com.transsion.gamead.R;

public class GamePolicy {
    /**
     * Starts true and is not persisted, so isChecked passes when the overlay was never shown or
     * the box never touched. It is shared by all activities.
     */
    static boolean privacyAgreed = true;

    public static void init(final Activity activity, int offsetDp, final CompoundButton.OnCheckedChangeListener invoker) {
        // A missing key reads as 2, so no overlay is added.
        if ((EncryptedSpUtil.getSecuritySp().getInt("privacy_switch", 2) == 1)) {
            LayoutInflater inflater = activity.getLayoutInflater();

            View policyLayout = inflater.inflate(R.layout.layout_policy, null);
            TextView policy = policyLayout.findViewById(R.id.textview_policy);
            policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            policy.getPaint().setAntiAlias(true);
            ViewGroup.LayoutParams policyLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated without a parent, then laid over the whole activity content.
            activity.addContentView(policyLayout, policyLayoutParams);
            policy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PolicyActivity.class);
                    activity.startActivity(intent);
                }
            });
            LinearLayout linearLayout_container = policyLayout.findViewById(R.id.linearlayout_container);
            // The cast needs the container's parent in layout_policy to be a FrameLayout.
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) linearLayout_container.getLayoutParams();
            // offsetDp becomes a pixel bottom margin by screen density; for example, 16 dp at
            // density 2.0 gives 32 px.
            frameLayoutParams.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offsetDp, activity.getResources().getDisplayMetrics()));
            linearLayout_container.setLayoutParams(frameLayoutParams);
            CheckBox checkBox_agree = policyLayout.findViewById(R.id.checkbox_agree);
            checkBox_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flag and the tracking event are updated before the caller's listener
                    // runs.
                    privacyAgreed = isChecked;
                    GameSdkUtils.trackEvent("privacy", "click", "state", String.valueOf(isChecked));
                    if (null != invoker) {
                        invoker.onCheckedChanged(buttonView, isChecked);
                    }
                }
            });
        }
    }

    public static boolean isChecked() {
        // A false result also shows a toast asking the user to tick the box.
        if (!privacyAgreed) {
            ToastUtil.showToast("Please tick the Privacy Policy");
        }
        return privacyAgreed;
    }
}
