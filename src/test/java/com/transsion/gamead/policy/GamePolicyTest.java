/*
 * Checks the privacy overlay end to end. GamePolicy.init adds the overlay to an activity only when
 * the encrypted preference privacy_switch is 1, and places it by a bottom margin given in dp. Its
 * policy link starts PolicyActivity. Its checkbox reports each change to the listener, to
 * GamePolicy.isChecked and to the Athena log. GameRun.start(...).stop() runs first and stops its
 * backend at once, so only the state it leaves behind is used here.
 */
package com.transsion.gamead.policy;

import static com.transsion.TestSupport.findLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.transsion.TestSupport;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamead.GameRun;
import com.transsion.gamead.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePolicyTest {

    @Test
    public void privacySwitchOnShowsTheOverlayWhoseLinkAndBoxWork() throws Exception {
        GameRun.start("partner", true).stop();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> heard = new ArrayList<>();
        // nothing stored: the switch is off
        GamePolicy.init(activity, 48, (box, checked) -> heard.add(checked));
        assertNull(activity.findViewById(R.id.linearlayout_container));

        // commit() writes synchronously, so the second init already reads the switch as on.
        EncryptedSpUtil.getSecuritySp().edit().putInt("privacy_switch", 1).commit();
        GamePolicy.init(activity, 48, (box, checked) -> heard.add(checked));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.linearlayout_container).getLayoutParams();
        // The margin is 48 dp converted to pixels and truncated to an int: at density 1.0 that is
        // 48 px, and at density 1.5 it would be 72 px.
        assertEquals((int) (48 * activity.getResources().getDisplayMetrics().density), params.bottomMargin);

        activity.findViewById(R.id.textview_policy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), page.getComponent().getClassName());
        // Building the activity from the captured intent shows that PolicyActivity can be created
        // from what the link sent.
        Robolectric.buildActivity(PolicyActivity.class, page).setup();

        ((CheckBox) activity.findViewById(R.id.checkbox_agree)).setChecked(false);
        // A checkbox reports only real changes, so the box must start checked. The first init
        // built no box, so exactly one false is heard.
        assertEquals(List.of(false), heard);
        assertFalse(GamePolicy.isChecked());
        // The log line is written asynchronously, so the test polls for it before asserting its
        // full set of fields.
        TestSupport.waitFor(() -> findLog("Athena", "target=privacy", "action=click") != null);
        assertNotNull(findLog("Athena", "target=privacy", "action=click", "result=state", "value=false"));
    }
}
