/*
 * Runs a binder service that relays device-level requests to other system services. Feature
 * requests arrive as an id plus a comma-separated string and are turned into raw binder
 * transactions on SurfaceFlinger or the input service. Callbacks are registered by class name in
 * three typed maps and receive broadcast event bundles. At construction the service applies a
 * stored country code once: it sets the Wi-Fi default country, system locale and time zone, then
 * records the code in a global setting so later boots skip this step. It also maps the current
 * screen brightness setting onto a per-panel table of discrete levels, and lets callers step
 * between those levels or write a raw value.
 */
package com.prilevik;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.app.LocalePicker;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PvrManagerService extends IPvrManagerService.Stub {

    private static final String TAG = "PvrManagerService";

    private Context mContext;

    /**
     * Registered callbacks, keyed by the caller-supplied class name. Type 0 of addPvrCallback and
     * sendPvrMessage selects this map, 1 the Box map and 2 the HMD map. ConcurrentHashMap lets
     * binder threads register, remove and broadcast at once, and its iterator supports the removal
     * done for dead callbacks.
     */
    private Map<String, IPvrCallback> mPvrCallbackMapTypeAll = new ConcurrentHashMap<String, IPvrCallback>();
    private Map<String, IPvrCallback> mPvrCallbackMapTypeBox = new ConcurrentHashMap<String, IPvrCallback>();
    private Map<String, IPvrCallback> mPvrCallbackMapTypeHMD = new ConcurrentHashMap<String, IPvrCallback>();

    /**
     * Read only while USER_SETTINGS_INITIALIZED is empty; its whole content, trimmed, is taken as
     * the country code.
     */
    private static final String USER_SETTINGS_CONFIG_FILE_PATH = "/persist/picoconfig/countryCode";
    /**
     * Global settings key that holds the last country code applied; a non-empty value marks
     * initialization as done.
     */
    private static final String USER_SETTINGS_INITIALIZED = "user_settings_initialized";

    /**
     * for screenBrightnessSetting
     */
    private int mTotalScreenBrightnessLevel;
    /**
     * Level derived from the current brightness setting, refreshed by each
     * setCurrentScreenBrightnessLevel call before it steps up or down.
     */
    private int mCurrentScreenBrightnessLevel;
    private int mSetScreenBrightnessSetting;
    private int[] mScreenCalculatorForSettingArray;
    private int[] mScreenBrightnessArray;
    /**
     * Ascending raw brightness values, one per level: level n maps to entry n-1. Which table
     * applies is chosen from mHmdType in getScreenBrightnessArray.
     */
    private int[] mScreenBrightnessLevelTianma4 = {1, 43, 128, 213};
    private int[] mScreenBrightnessLevelBOE7 = {1, 55, 92, 128, 164, 201, 237};
    private int[] mScreenBrightnessLevelAUO10 = {1, 26, 52, 78, 103, 129, 154, 180, 205, 230};
    /**
     * Panel type from the ro.picovr.hmd.type property, or "none" when unset; it is matched
     * case-insensitively.
     */
    private String mHmdType;
    private int mScreenBrightnessSettingDefault;
    private PowerManager mPowerManager;
    private int mSettingBrightnessValue;
    /**
     * Last result of calculateScreenBrightnessLevel, laid out as level count, current level, then
     * the table entries. setCurrentScreenBrightnessLevel reads slots 0 and 1 right after
     * refreshing it.
     */
    private int[] VRBrightnessArray;
    private Uri uri;

    public PvrManagerService(Context context) {
        mContext = context;
        init();
    }

    /**
     * Called once from the constructor. initUserSettings may apply a country code;
     * initScreenSettings caches the power manager, panel type and brightness URI that the
     * brightness methods use.
     */
    private void init() {
        initUserSettings();
        initScreenSettings();
    }

    @Override
    public boolean setSystemFeatures(int featureId, String featureValue, IBinder token) throws RemoteException {
        Log.d(TAG, "setSystemFeatures featureId is " + featureId+" featureValue is "+ featureValue);
        // The permission is checked before the switch, so an unknown featureId from a caller
        // without ACCESS_SURFACE_FLINGER throws SecurityException instead of returning false. Only
        // id 5, key injection, needs INJECT_EVENTS instead.
        mContext.enforceCallingOrSelfPermission(featureId == 5 ? Manifest.permission.INJECT_EVENTS
                : Manifest.permission.ACCESS_SURFACE_FLINGER, "setSystemFeatures");
        // Ids 0 to 4 each pick a SurfaceFlinger transaction code and the parser that matches its
        // payload format; each returns false on null input or the wrong field count.
        switch (featureId) {
            case 0:
                return changeSurfaceViewMode(2004, featureValue);
            case 1:
                return changeSurfaceViewMode(2005, featureValue);
            case 2://2008
                return changeSFWorldBg(2008, featureValue);
            case 3://2003
                return changeSfMode(2003, featureValue);
            case 4://2007
                return changeSfMode(2007, featureValue);
            case 5:
                return injectPvrKeyEvent(featureValue);
            default:
                return false;
        }
    }

    @Override
    public boolean addSystemService(String name, IBinder binder, IBinder token) throws RemoteException {
        Log.d(TAG, "addSystemService name is "+name +" binde is "+binder);
        // Restricted to the system UID because the binder is published in ServiceManager under the
        // given name.
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            throw new SecurityException("addSystemService is for the system only");
        }
        ServiceManager.addService(name, binder);
        return true;
    }

    @Override
    public String getSystemFeatures(int featureId, IBinder token) throws RemoteException {
        // Returns the same value for every featureId; no feature state is read.
        return "";
    }

    @Override
    public void addPvrCallback(String className, IPvrCallback pcb, int type) throws RemoteException {
        // Types other than 0, 1 and 2 are ignored without logging, so the callback is simply not
        // registered.
        switch (type) {
            case 0:
                addCallBackToMap(mPvrCallbackMapTypeAll, className, pcb);
                break;
            case 1:
                addCallBackToMap(mPvrCallbackMapTypeBox, className, pcb);
                break;
            case 2:
                addCallBackToMap(mPvrCallbackMapTypeHMD, className, pcb);
                break;
            default:
                break;
        }
    }

    @Override
    public void removePvrCallback(String className) {
        // Maps are searched in order All, Box, HMD, and only the first one holding the key loses
        // it. A class name registered under two types needs one call per map.
        if (mPvrCallbackMapTypeAll.containsKey(className)) {
            mPvrCallbackMapTypeAll.remove(className);
        } else if (mPvrCallbackMapTypeBox.containsKey(className)) {
            mPvrCallbackMapTypeBox.remove(className);
        } else if (mPvrCallbackMapTypeHMD.containsKey(className)) {
            mPvrCallbackMapTypeHMD.remove(className);
        } else {
            Log.e(TAG, "Could not find :" + className + " in callback map when try to remove it.");
        }
    }

    @Override
    public void sendPvrMessage(String event, String value, int type) {
        // As in addPvrCallback, types other than 0, 1 and 2 send nothing.
        switch (type) {
            case 0:
                sendPvrMessageFromMap(mPvrCallbackMapTypeAll, event, value);
                break;
            case 1:
                sendPvrMessageFromMap(mPvrCallbackMapTypeBox, event, value);
                break;
            case 2:
                sendPvrMessageFromMap(mPvrCallbackMapTypeHMD, event, value);
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts one Bundle with the single entry event -> value to every callback in the map; the
     * same Bundle instance is passed to each.
     */
    private void sendPvrMessageFromMap(Map<String, IPvrCallback> map, String event, String value) {
        Bundle b = new Bundle();
        b.putString(event, value);
        try {
            if (map.size() > 0) {
                Iterator<Map.Entry<String, IPvrCallback>> itera = map.entrySet().iterator();
                while (itera.hasNext()) {
                    Map.Entry<String, IPvrCallback> entry = itera.next();
                    String className = entry.getKey();
                    IPvrCallback iPcb = entry.getValue();
                    try {
                        // A DeadObjectException drops just that entry through the iterator, and
                        // the loop continues. It is caught here because it is a RemoteException
                        // subclass that would otherwise end the loop.
                        iPcb.onEventChanged(b);
                    } catch (DeadObjectException e) {
                        Log.e(TAG, className + " has died, remove its callback.");
                        itera.remove();
                    }
                }
            }
        }catch (RemoteException e) {
            Log.e(TAG, "Exception occured when sendPvrMessageFromMap :" + e.toString());
        }
    }

    private void addCallBackToMap(Map<String, IPvrCallback> map, String className, IPvrCallback pcb) {
        // The first registration for a class name wins. A second one with the same name is logged
        // and dropped; it does not replace the earlier callback.
        if (!map.containsKey(className)) {
            map.put(className, pcb);
        } else {
            Log.e(TAG, className + " has added already.");
        }
    }

    private boolean changeSFWorldBg(int transactId, String value) {
        if (value == null) {
            return false;
        }
        // A limit of -1 keeps trailing empty fields, so "3,abc," splits into "3", "abc" and "",
        // which passes the length check. The empty third field is then sent as "default".
        String[] para = value.split(",", -1);
        if (para != null && para.length == 3) {
            try {
                IBinder flinger = ServiceManager.getService("SurfaceFlinger");
                if (flinger == null) return false;
                // Payload after the interface token: an int from field 0, then the strings of
                // fields 1 and 2. No reply parcel is passed, so nothing is read back.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("android.ui.ISurfaceComposer");
                data.writeInt(Integer.valueOf(para[0]));
                data.writeString(para[1]);
                if (para[2].equals("")) {
                     data.writeString("default");
                } else {
                     data.writeString(para[2]);
                }
                flinger.transact(transactId, data, null, 0); //2008
                data.recycle();
            } catch (RemoteException ex) {
                Log.e(TAG, "sendDatatoSurfaceFligner error");
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    private boolean changeSfMode(int transactId, String value) {
        if (value == null) {
            return false;
        }
        try {
            IBinder flinger = ServiceManager.getService("SurfaceFlinger");
            if (flinger == null)return false;
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            // The whole value is parsed as a single integer with Integer.valueOf, which throws
            // NumberFormatException for text such as "1,2".
            data.writeInt(Integer.valueOf(value));
            flinger.transact(transactId, data, null, 0); //2003 2007
            data.recycle();
        } catch (RemoteException ex) {
            Log.e(TAG, "sendDatatoSurfaceFligner error");
            return false;
        }
        return true;
    }

    private boolean changeSurfaceViewMode(int transactId, String value){
        if (value == null) {
            return false;
        }
        // Unlike changeSFWorldBg, this split drops trailing empty fields. "1," yields one field
        // and is refused, while "1,abc" writes the int 1 and the string abc.
        String[] para = value.split(",");
        if (para != null && para.length == 2) {
            try {
                IBinder flinger = ServiceManager.getService("SurfaceFlinger");
                if (flinger == null) {
                    return false;
                }
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken("android.ui.ISurfaceComposer");
                data.writeInt(Integer.valueOf(para[0]));
                data.writeString(para[1]);
                flinger.transact(transactId, data, null, 0);//2004 2005
                data.recycle();
            } catch (RemoteException ex) {
                Log.e(TAG, "sendDatatoSurfaceFligner error");
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    private boolean injectPvrKeyEvent(String value){
        if (value == null) {
            return false;
        }
        // Expects two integer fields. For example, "a,b" with a and b numeric writes a, then b,
        // then -1 to the input service.
        String[] para = value.split(",");
        if (para != null && para.length == 2) {
            Log.w(TAG, "injectPvrKeyEvent para "+Integer.valueOf(para[0])+Integer.valueOf(para[1]));
            try {
                IBinder input = ServiceManager.getService("input");

                if (input == null) {
                    return false;
                }

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                data.writeInterfaceToken("android.hardware.input.IInputManager");
                data.writeInt(Integer.valueOf(para[0]));
                data.writeInt(Integer.valueOf(para[1]));
                data.writeInt(-1);

                // A reply parcel is passed and its exception code is read, so the call waits for
                // the input service to answer. Any Exception inside this block is logged and
                // turned into false.
                input.transact(6, data, reply, 0);

                reply.readExceptionCode();
                data.recycle();
            } catch (Exception ex) {
                Log.e(TAG, "injectPvrKeyEvent error "+ex.toString());
                return false;
            }
        }else {
            return false;
        }
        return true;
    }

    private void initUserSettings(){
        // The stored country code doubles as the done flag, so the config file is read only until
        // some code has been stored.
        boolean userSettingsInitialized = !TextUtils.isEmpty(Settings.Global.getString(mContext.getContentResolver(), USER_SETTINGS_INITIALIZED));
        if (userSettingsInitialized) {
            Log.i(TAG,"User Settings has been initialized,do not do it again.");
            return;
        }
        String initialCountryCode = "";
        File file=new File(USER_SETTINGS_CONFIG_FILE_PATH);
        if (file.exists() && file.canRead()) {
            try (FileReader reader = new FileReader(USER_SETTINGS_CONFIG_FILE_PATH)) {
                int data = 0;
                // Reads one char at a time until end of file. If reading fails partway, the text
                // read so far is still passed on below.
                while ((data = reader.read()) != -1){
                    initialCountryCode += (char)data;
                }
                Log.v(TAG, "countryCode read from file:"+initialCountryCode);
            }catch (Exception e) {
                Log.e(TAG,"Exception occurs when initUserSettings:",e);
            }
            // Trimming strips surrounding whitespace such as a trailing newline, so a file holding
            // "DE" followed by a newline gives "DE".
            updateUserSettings(initialCountryCode.trim());
        } else {
            Log.w(TAG,"Please make sure " + USER_SETTINGS_CONFIG_FILE_PATH+" exists" + " and you have right access to read it");
        }
    }

    /**
     * COUNTRY_CODE_ARRAY and TIME_ZONE_ARRAY are read as parallel arrays: index i of one matches
     * index i of the other. The first match wins. An unknown code returns an empty string, which
     * updateUserSettings takes as no time zone to set.
     */
    private String getTimeZoneId(String countryCode){
        for (int i = 0;i<Constants.COUNTRY_CODE_ARRAY.length;i++) {
            if (Constants.COUNTRY_CODE_ARRAY[i].equals(countryCode)) {
                Log.v(TAG, "time zone id correspond to countrycode:"+countryCode +" is:"+Constants.TIME_ZONE_ARRAY[i]);
                return Constants.TIME_ZONE_ARRAY[i];
            }
        }
        return "";
    }

    private Locale getLocale(String countryCode){
        for (int i = 0;i<Constants.COUNTRY_CODE_ARRAY.length;i++) {
            if (Constants.COUNTRY_CODE_ARRAY[i].equals(countryCode)) {
                // Each LOCALE_ARRAY entry is split on underscores; the first part becomes the
                // language and the second the country.
                String[] splitLocaleArray = Constants.LOCALE_ARRAY[i].split("_");
                Locale locale = new Locale(splitLocaleArray[0],splitLocaleArray[1]);
                Log.v(TAG, "Locale correspond to countrycode:"+countryCode +" is:"+locale);
                // A locale not among the system's asset locales falls back to en_US. Null is
                // returned only when the country code has no entry at all.
                if (!isLocaleSupported(locale)) {
                    Log.v(TAG, "Locale(Language):"+locale+" is not supported by system,so we set it to en_US");
                    locale = Locale.US;
                }
                return locale;
            }
        }
        return null;
    }

    private boolean isValidCountryCode(String countryCode) {
        // EU is accepted in addition to the two-letter codes from Locale.getISOCountries. The
        // match is exact, so lowercase "de" is rejected, and null or empty input fails too.
        if ("EU".equals(countryCode)) {
            return true;
        }
        String[] countryCodeList = Locale.getISOCountries();
        for(String s:countryCodeList){
            if (s.equals(countryCode)) {
                return true;
            }
        }
        return false;
    }

    private boolean isLocaleSupported(Locale locale) {
        // Checks against the asset locales as LocalePicker lists them with false as the second
        // argument; equality needs both language and country to match.
        for (LocalePicker.LocaleInfo localeInfo: LocalePicker.getAllAssetLocales(mContext, false)) {
            if (locale.equals(localeInfo.getLocale())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateUserSettings(String countryCode){
        // WRITE_SECURE_SETTINGS is enforced before validation, so a caller without it gets
        // SecurityException even for an invalid code.
        mContext.enforceCallingOrSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS, "updateUserSettings");
        if (!isValidCountryCode(countryCode)) {
            Log.w(TAG,"CountryCode "+countryCode +" is invalid.Please check it!");
            return;
        }
        // The stored value is the last applied code, so the same code is not applied twice.
        // Calling with "DE" twice changes settings only the first time.
        String currentCountryCode = Settings.Global.getString(mContext.getContentResolver(), USER_SETTINGS_INITIALIZED);
        if (!TextUtils.isEmpty(countryCode)) {
            if (!countryCode.equals(currentCountryCode)) {
                try {
                    WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                    // The code EU is sent to Wi-Fi as GB; other codes go through upper-cased. If
                    // this call throws, the locale and time zone updates below are skipped because
                    // they sit in the same try.
                    wifiManager.setDefaultCountryCode("EU".equals(countryCode)?"GB":countryCode.toUpperCase());
                    // update locale
                    Locale locale = getLocale(countryCode);
                    if (locale != null) {
                        LocalePicker.updateLocale(locale);
                    } else {
                        Log.i(TAG,"Could not find any locale correspond to countryCode:"+countryCode +", do not update locale info.");
                    }
                    // update time zone id
                    AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    String timeZoneId = getTimeZoneId(countryCode);
                    if (!TextUtils.isEmpty(timeZoneId)) {
                        alarm.setTimeZone(timeZoneId);
                    } else {
                        Log.i(TAG,"Could not find any time zone info correspond to countrycode:"+countryCode +", do not update time zone info.");
                    }
                } catch(IllegalStateException e) {
                    Log.e(TAG,"updateUserSettings:Exception occured when setTimeZone:",e);
                } catch(Exception e){
                    Log.e(TAG,"updateUserSettings:Exception occured when updateUserSettings:",e);
                } finally{
                    // Stored in finally, so a code is recorded even when one of the updates above
                    // threw. It is then not retried on a later boot, or by a repeat call with the
                    // same code.
                    Settings.Global.putString(mContext.getContentResolver(), USER_SETTINGS_INITIALIZED,countryCode);
                }
            } else {
                Log.w(TAG,"updateUserSettings: country code has no change, do nothing!");
            }
        } else {
            Log.w(TAG,"updateUserSettings: countryCode passed in is null or empty, do nothing!");
        }
    }

    /**
     *  start
     *  for device brightness setting
     */
    private void initScreenSettings() {
        // This default is used when the brightness setting is unset, after an invalid mode, and
        // when calculateScreenBrightnessForSetting gets a mismatched totalLevel.
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mScreenBrightnessSettingDefault = mPowerManager.getDefaultScreenBrightnessSetting();
        // The panel type decides the level table; an unset property gives "none", which falls to
        // the four-level table.
        mHmdType = SystemProperties.get("ro.picovr.hmd.type", "none");
        Log.i(TAG,">>initScreenSettings mHmdType is "+ mHmdType);
        // Cached URI for the brightness setting, used to notify observers after each write.
        uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
    }

    @Override
    public synchronized int[] getScreenBrightnessLevel() {
        // Synchronized so two binder threads do not rebuild the shared VRBrightnessArray and table
        // fields at once.
        return calculateScreenBrightnessLevel(getScreenBrightnessArray());
    }


    private int[] getScreenBrightnessArray() {
        // Re-reads the property only if the cached type is null, which initScreenSettings normally
        // prevents.
        if (mHmdType == null) {
            mHmdType = SystemProperties.get("ro.picovr.hmd.type", "none");
        }
        // Tianma and Tianma2K share the four-level table, and Samsung and AUO the ten-level one.
        // Any other type, including "none", also gets the four-level table.
        if (mHmdType.equalsIgnoreCase("Tianma2K") || mHmdType.equalsIgnoreCase("Tianma")) {
            mScreenBrightnessArray = mScreenBrightnessLevelTianma4;
        } else if (mHmdType.equalsIgnoreCase("BOE")) {
            mScreenBrightnessArray = mScreenBrightnessLevelBOE7;
        } else if (mHmdType.equalsIgnoreCase("Samsung") || mHmdType.equalsIgnoreCase("AUO")) {
            mScreenBrightnessArray = mScreenBrightnessLevelAUO10;
        } else {
            mScreenBrightnessArray = mScreenBrightnessLevelTianma4;
        }
        return mScreenBrightnessArray;

    }

    private int[] calculateScreenBrightnessLevel(int[] screenArray) {
        VRBrightnessArray = new int[screenArray.length + 2];
        mSettingBrightnessValue = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mScreenBrightnessSettingDefault);
        Log.i(TAG,"PvrManagerService >>calculateScreenBrightnessLevel mSettingBrightnessValue = " + mSettingBrightnessValue);
        // Level is the index of the first entry above the setting, which in these ascending tables
        // is how many entries are at or below it. With the BOE table and a setting of 100, entries
        // 1, 55 and 92 are not above it and 128 is, so the level is 3. A setting of 0 gives level
        // 0, and any setting of 237 or more gives 7.
        if (mSettingBrightnessValue < screenArray[(screenArray.length - 1)]) {
            for (int i = 0; i < screenArray.length; i++) {
                if (mSettingBrightnessValue < screenArray[i]) {
                    VRBrightnessArray[1] = i;
                    break;
                }
            }
        } else {
            VRBrightnessArray[1] = screenArray.length;
        }
        // Result for that example: 7, 3, 1, 55, 92, 128, 164, 201, 237, that is the count and
        // current level followed by the table itself.
        VRBrightnessArray[0] = screenArray.length;
        System.arraycopy(screenArray, 0, VRBrightnessArray, 2, screenArray.length);
        Log.i(TAG,"brightnell level ayyay = " + Arrays.toString(VRBrightnessArray));
        return VRBrightnessArray;
    }

    @Override
    public synchronized void setCurrentScreenBrightnessLevel(int vrBrightness, int setLevel) {
        Log.i(TAG,">>setCurrentScreenBrightnessLevel setLevel = "+setLevel);
        // Refreshes VRBrightnessArray from the live setting, so relative steps start from the
        // brightness as it is now, not as it was at the last call.
        getScreenBrightnessLevel();
        mTotalScreenBrightnessLevel = VRBrightnessArray[0];
        mCurrentScreenBrightnessLevel = VRBrightnessArray[1];
        /*0:Setting-brightness mode, setLevel is written directly as the brightness value*/
        /*1:VR-brightness mode,just raise-or-cut the VR brightness base on the current SettingsBrightness level*/
        if (vrBrightness == 0) {

            // In mode 0, any setLevel is stored unchanged as the brightness value, with no
            // clamping to the table.
            if (setLevel == 0) {
                Log.w(TAG,">>setCurrentScreenBrightnessLevel setvalue 0,so screen will turned off ");
            }
            mSetScreenBrightnessSetting = setLevel;

        } else if (vrBrightness == 1) {
            // Mode 1 codes: 1000 goes one level down, 1001 one level up, 1 to the lowest level,
            // 100 to the highest level, and -100 sets brightness 0; any other value is a level
            // number. With the Tianma table and a setting of 128 (level 3), 1001 writes 213 and
            // 1000 writes 43.
            switch (setLevel) {
                case 1000:
                    // Stepping down stops at level 1; at level 0 or 1 nothing is written.
                    if (mCurrentScreenBrightnessLevel <= 1) {
                        Log.w(TAG,">>setBrightnessLevelDown but CurrentScreenBrightnessLevel is "+mCurrentScreenBrightnessLevel+",so not set success");
                        return;
                    }
                    mSetScreenBrightnessSetting = calculateScreenBrightnessForSetting(mTotalScreenBrightnessLevel, mCurrentScreenBrightnessLevel - 1);
                    break;
                case 1001:
                    // Stepping past the top is clamped in calculateScreenBrightnessForSetting, so
                    // at the top level 1001 rewrites the top entry.
                    mSetScreenBrightnessSetting = calculateScreenBrightnessForSetting(mTotalScreenBrightnessLevel, mCurrentScreenBrightnessLevel + 1);
                    break;
                case 1:
                    mSetScreenBrightnessSetting = calculateScreenBrightnessForSetting(mTotalScreenBrightnessLevel, 1);
                    break;
                case 100:
                    mSetScreenBrightnessSetting = calculateScreenBrightnessForSetting(mTotalScreenBrightnessLevel, mTotalScreenBrightnessLevel);
                    break;
                case -100:
                    mSetScreenBrightnessSetting = 0;
                    break;
                default:
                    mSetScreenBrightnessSetting = calculateScreenBrightnessForSetting(mTotalScreenBrightnessLevel, setLevel);
                    break;
            }
        }else {
            // Any mode other than 0 or 1 writes the default brightness.
            mSetScreenBrightnessSetting = mScreenBrightnessSettingDefault;
            Log.e(TAG,"brightness mode is error, so value will reset default.the value must 0 or 1,0 is setting-brightness mode,1 is vr-brightness mode");
        }
        // Calling identity is cleared so the Settings write and notify run as this service, not as
        // the binder caller. It is restored in finally even if the write throws.
        final long token = Binder.clearCallingIdentity();
        try {
            if (uri == null) {
                uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            }
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, mSetScreenBrightnessSetting);

            // Observers of the brightness URI are told explicitly after the write.
            mContext.getContentResolver().notifyChange(uri, null);
        } finally {
            Binder.restoreCallingIdentity(token);
        }

    }

    /**
     * Maps a 1-based level to the raw value at table index level-1 for the current panel.
     */
    private int calculateScreenBrightnessForSetting(int totalLevel, int setLevel) {
        mScreenCalculatorForSettingArray = getScreenBrightnessArray();

        // Levels above totalLevel are clamped to it, so level 5 with totalLevel 4 becomes 4.
        if (totalLevel < setLevel) {
            setLevel = totalLevel;
        }

        // totalLevel must equal the current table length, as given by
        // getScreenBrightnessLevel()[0]. A mismatch returns the default brightness rather than
        // indexing the table.
        if (mScreenCalculatorForSettingArray.length != totalLevel) {
            Log.e(TAG,"please check totalLevel is right,the value should be from getScreenBrightnessLevel()[0]");
            return mScreenBrightnessSettingDefault;
        }

        // Level 0 gives brightness 0 instead of reading entry -1.
        if (setLevel == 0) {
            Log.w(TAG,">>calculateScreenBrightnessForSetting setLevel 0,so screen will turned off ");
            return 0;
        }

        Log.i(TAG,">>calculateScreenBrightnessForSetting value = "+mScreenCalculatorForSettingArray[setLevel - 1]);

        return mScreenCalculatorForSettingArray[setLevel - 1];
    }

    /**
     * end
     *  device brightness setting
     */
}
