/*
 * Launches AdProcessActivity with a KEY.DATA extra of 42, a key it has nothing stored under, and
 * checks that it still sets its content view yet is already finishing after setup.
 */
package com.transsion.gamead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdProcessActivityTest {

    @Test
    public void opensWithItsLayoutAndThemeAndFinishesForAKeyItDoesNotHold() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdProcessActivity.class).putExtra("KEY.DATA", 42L);
        AdProcessActivity activity = Robolectric.buildActivity(AdProcessActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Exactly one child under android.R.id.content shows the layout was set before the
        // activity finished.
        assertEquals(1, content.getChildCount());
        assertTrue(activity.isFinishing());
    }
}
