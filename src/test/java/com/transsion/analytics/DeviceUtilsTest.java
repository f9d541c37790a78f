/*
 * Checks the DeviceUtils readers against values set on Robolectric shadows: the process name, a
 * system property, the SIM operator split into MCC and MNC, and hashed ids.
 */
package com.transsion.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.EncoderUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void readersAnswerFromTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialized before any reader below is called.
        CoreUtil.init(app);
        assertEquals(app.getPackageName(), DeviceUtils.getProcessName(app));

        // override makes the property visible through SystemProperties, the source that the OS
        // version is read from.
        ShadowSystemProperties.override("ro.os_product.version", "os-13.1");
        assertEquals("os-13.1", DeviceUtils.getOsVersion());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46001");
        // 46001 splits after three digits, into 460 as MCC and 01 as MNC.
        assertEquals("460", DeviceUtils.getSimMcc());
        assertEquals("01", DeviceUtils.getSimMnc());
        shadowOf(telephony).setSimOperator("46");
        // An operator too short to split gives empty strings for both, not a partial value.
        assertEquals("", DeviceUtils.getSimMcc());
        assertEquals("", DeviceUtils.getSimMnc());

        // ids leave only hashed; a blank id is not cached, so a later real one is read
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "   ");
        // A whitespace-only id gives an empty string.
        assertEquals("", DeviceUtils.getAndroidId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, " a1b2 ");
        // The id is trimmed before hashing, so " a1b2 " hashes the same as a1b2.
        assertEquals(EncoderUtil.EncoderByAlgorithm("a1b2"), DeviceUtils.getAndroidId());
        String serial = DeviceUtils.getSerialNumber();
        // Only checks that a serial other than unknown comes back.
        assertNotEquals("unknown", serial);
    }
}
