/*
 * Robolectric tests that drive the service through the interface returned by
 * PvrManagerServiceExample.start. They check its effects in the Settings provider, in the JVM
 * default time zone, in the recording binders registered as SurfaceFlinger and input, and in the
 * service manager. setUp grants the permissions the tested calls need. Single tests deny one of
 * them to expect a SecurityException and confirm nothing changed. Country-code tests read back the
 * global user_settings_initialized entry, and brightness tests read the system SCREEN_BRIGHTNESS
 * entry.
 */
package com.prilevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;

import com.prilevik.stubs.RecordingBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PvrManagerServiceTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        // All three permissions are granted up front so every call succeeds by default; a test
        // revokes one through deny only when it checks the refusal path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS,
                Manifest.permission.ACCESS_SURFACE_FLINGER, Manifest.permission.INJECT_EVENTS);
    }

    private void deny(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
    }

    private String storedCode() {
        return Settings.Global.getString(resolver, "user_settings_initialized");
    }

    private int brightness() throws Exception {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
    }

    @Test
    public void bootReadsCountryCodeFileOnce() throws Exception {
        // Uses the real filesystem path the service reads at start; made records whether /persist
        // was absent, so the finally block removes only directories this test created.
        File dir = new File("/persist/picoconfig");
        boolean made = !new File("/persist").exists();
        File file = new File(dir, "countryCode");
        dir.mkdirs();
        try {
            // The trailing newline is expected to be dropped: the stored code is JP and the
            // default zone becomes JP's entry in Constants, Asia/Tokyo.
            Files.writeString(file.toPath(), "JP\n");
            PvrManagerServiceExample.start(context);
            assertEquals("JP", storedCode());
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());

            // A second start with a different file content still leaves JP and Tokyo, so the test
            // expects the file to be applied only while no code is stored yet.
            Files.writeString(file.toPath(), "DE");
            PvrManagerServiceExample.start(context);
            assertEquals("JP", storedCode());
            assertEquals("Asia/Tokyo", TimeZone.getDefault().getID());
        } finally {
            file.delete();
            if (made) {
                // File.delete removes only empty directories, so these run after countryCode is
                // deleted, child before parent.
                dir.delete();
                dir.getParentFile().delete();
            }
        }
    }

    @Test
    public void updateUserSettingsAppliesValidNewCodesOnly() throws Exception {
        IPvrManagerService pvr = PvrManagerServiceExample.start(context);
        // KR maps through the parallel Constants arrays to Asia/Seoul.
        pvr.updateUserSettings("KR");
        assertEquals("KR", storedCode());
        assertEquals("Asia/Seoul", TimeZone.getDefault().getID());

        // An unknown code and a lowercase known one are both ignored, so matching is exact and
        // case-sensitive.
        pvr.updateUserSettings("XX");
        pvr.updateUserSettings("fr");
        assertEquals("KR", storedCode());
        assertEquals("Asia/Seoul", TimeZone.getDefault().getID());

        // Resetting the zone and then repeating the stored code shows that a code equal to the
        // stored one is not reapplied; the zone stays UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        pvr.updateUserSettings("KR");
        assertEquals("UTC", TimeZone.getDefault().getID());

        // Without WRITE_SECURE_SETTINGS the call throws, and neither the stored code nor the zone
        // moves.
        deny(Manifest.permission.WRITE_SECURE_SETTINGS);
        assertThrows(SecurityException.class, () -> pvr.updateUserSettings("JP"));
        assertEquals("KR", storedCode());
        assertEquals("UTC", TimeZone.getDefault().getID());
    }

    @Test
    public void brightnessLevelsFollowPanelType() throws Exception {
        // The stored brightness is fixed before each start, so the two expected arrays differ only
        // by the panel type read from ro.picovr.hmd.type.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        ShadowSystemProperties.override("ro.picovr.hmd.type", "BOE");
        assertArrayEquals(new int[] {7, 3, 1, 55, 92, 128, 164, 201, 237},
                PvrManagerServiceExample.start(context).getScreenBrightnessLevel());
        ShadowSystemProperties.override("ro.picovr.hmd.type", "Samsung");
        assertArrayEquals(new int[] {10, 4, 1, 26, 52, 78, 103, 129, 154, 180, 205, 230},
                PvrManagerServiceExample.start(context).getScreenBrightnessLevel());
    }

    @Test
    public void brightnessMovesStayInBounds() throws Exception {
        IPvrManagerService pvr = PvrManagerServiceExample.start(context);
        // Starting from 43, the asserts trace mode 1: 1000 and a repeat both give 1, 100 gives
        // 213, 1001 leaves 213 untouched, 3 gives 128 and -100 gives 0.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 43);
        pvr.setCurrentScreenBrightnessLevel(1, 1000);
        assertEquals(1, brightness());
        pvr.setCurrentScreenBrightnessLevel(1, 1000);
        assertEquals(1, brightness());
        pvr.setCurrentScreenBrightnessLevel(1, 100);
        assertEquals(213, brightness());
        pvr.setCurrentScreenBrightnessLevel(1, 1001);
        assertEquals(213, brightness());
        pvr.setCurrentScreenBrightnessLevel(1, 3);
        assertEquals(128, brightness());
        pvr.setCurrentScreenBrightnessLevel(1, -100);
        assertEquals(0, brightness());
        // Mode 0 writes the raw value 77; the unrecognized mode 7 falls back to PowerManager's
        // default brightness setting.
        pvr.setCurrentScreenBrightnessLevel(0, 77);
        assertEquals(77, brightness());
        pvr.setCurrentScreenBrightnessLevel(7, 3);
        assertEquals(context.getSystemService(android.os.PowerManager.class).getDefaultScreenBrightnessSetting(),
                brightness());
        // The shadow resolver must have seen a change notification for the brightness URI, so the
        // writes go through Settings and reach observers.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.equals(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS))));
    }

    @Test
    public void callbacksHearTheirTypeOnly() throws Exception {
        IPvrManagerService pvr = PvrManagerServiceExample.start(context);
        // gone records the bundle and then throws DeadObjectException, acting as a callback whose
        // process has died.
        Heard first = new Heard(), second = new Heard(), box = new Heard(), gone = new Heard() {
            @Override
            public void onEventChanged(Bundle b) throws RemoteException {
                super.onEventChanged(b);
                throw new DeadObjectException();
            }
        };
        // The expected results show three things: gone's throw does not stop delivery, only the
        // first of two callbacks under one name hears the message, and a type 1 callback ignores
        // type 2 messages.
        pvr.addPvrCallback("a.Gone", gone, 2);
        pvr.addPvrCallback("a.Hmd", first, 2);
        pvr.addPvrCallback("a.Hmd", second, 2);
        pvr.addPvrCallback("a.Box", box, 1);
        pvr.sendPvrMessage("battery", "80", 2);
        assertEquals(1, first.bundles.size());
        // The message arrives as a Bundle keyed by its name, here battery mapped to 80.
        assertEquals("80", first.bundles.get(0).getString("battery"));
        assertTrue(second.bundles.isEmpty());
        assertTrue(box.bundles.isEmpty());

        // After a.Hmd is removed, first gets nothing more, and gone still holds one bundle, so it
        // was not called again after throwing.
        pvr.removePvrCallback("a.Hmd");
        pvr.sendPvrMessage("battery", "70", 2);
        assertEquals(1, first.bundles.size());
        assertEquals(1, gone.bundles.size());
    }

    @Test
    public void featuresReachSurfaceFlingerAndInput() throws Exception {
        IPvrManagerService pvr = PvrManagerServiceExample.start(context);
        RecordingBinder flinger = (RecordingBinder) ServiceManager.getService("SurfaceFlinger");
        RecordingBinder input = (RecordingBinder) ServiceManager.getService("input");
        // Types 0 to 4 each become one SurfaceFlinger transaction, with the codes asserted below
        // in call order; fields are split on commas, and the empty third field of 3,sky, is sent
        // as default.
        assertTrue(pvr.setSystemFeatures(0, "1,left", null));
        assertTrue(pvr.setSystemFeatures(1, "0,right", null));
        assertTrue(pvr.setSystemFeatures(2, "3,sky,", null));
        assertTrue(pvr.setSystemFeatures(3, "4", null));
        assertTrue(pvr.setSystemFeatures(4, "5", null));
        assertEquals(List.of(2004, 2005, 2008, 2003, 2007), flinger.codes);
        Object[][] args = {{1, "left"}, {0, "right"}, {3, "sky", "default"}, {4}, {5}};
        for (int i = 0; i < args.length; i++) {
            assertArguments(flinger.data.get(i), "android.ui.ISurfaceComposer", args[i]);
        }

        // Type 5 goes to input instead, as code 6 carrying the two fields followed by -1.
        assertTrue(pvr.setSystemFeatures(5, "24,0", null));
        assertEquals(List.of(6), input.codes);
        assertArguments(input.data.get(0), "android.hardware.input.IInputManager", 24, 0, -1);

        // Too few fields or an unknown type returns false; 3,sky fails while 3,sky, passes, so the
        // third field must be present even when empty.
        assertFalse(pvr.setSystemFeatures(0, "1", null));
        assertFalse(pvr.setSystemFeatures(2, "3,sky", null));
        assertFalse(pvr.setSystemFeatures(5, "24", null));
        assertFalse(pvr.setSystemFeatures(6, "1", null));
        deny(Manifest.permission.ACCESS_SURFACE_FLINGER);
        deny(Manifest.permission.INJECT_EVENTS);
        // With both permissions denied the calls throw, and the unchanged counts show that neither
        // the rejected nor the denied calls sent a transaction.
        assertThrows(SecurityException.class, () -> pvr.setSystemFeatures(0, "1,left", null));
        assertThrows(SecurityException.class, () -> pvr.setSystemFeatures(5, "24,0", null));
        assertEquals(5, flinger.codes.size());
        assertEquals(1, input.codes.size());
    }

    /**
     * Checks one recorded parcel: enforceInterface consumes the interface token header and throws
     * if it differs. Each expected value is read as int or string by its Java type, and a
     * dataAvail of 0 proves no extra arguments were written.
     */
    private static void assertArguments(Parcel p, String token, Object... expected) {
        p.enforceInterface(token);
        for (Object e : expected) {
            assertEquals(e, e instanceof Integer ? (Object) p.readInt() : p.readString());
        }
        assertEquals(0, p.dataAvail());
    }

    @Test
    public void addSystemServicePublishesTheBinder() throws Exception {
        Binder binder = new Binder();
        IPvrManagerService pvr = PvrManagerServiceExample.start(context);
        // With the system uid the call returns true, and the name resolves to the very same binder
        // instance.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        assertTrue(pvr.addSystemService("pvrextra", binder, null));
        assertSame(binder, ServiceManager.getService("pvrextra"));

        ShadowBinder.setCallingUid(Process.FIRST_APPLICATION_UID);
        // An application uid is refused with SecurityException, and the earlier binder stays
        // registered under pvrextra.
        assertThrows(SecurityException.class, () -> pvr.addSystemService("pvrextra", new Binder(), null));
        assertSame(binder, ServiceManager.getService("pvrextra"));
    }

    /**
     * Local callback stub that keeps every bundle it receives in arrival order, so tests can count
     * deliveries and read values.
     */
    private static class Heard extends IPvrCallback.Stub {
        final List<Bundle> bundles = new ArrayList<>();

        @Override
        public void onEventChanged(Bundle b) throws RemoteException {
            bundles.add(b);
        }
    }
}
