/*
 * Sets the activity_policy layout as content and adds no behaviour of its own; everything on the
 * page comes from that layout.
 */
package com.transsion.gamead.policy;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.transsion.gamead.R;

/**
 * The privacy-policy page that GamePolicy's link opens.
 */
public class PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
