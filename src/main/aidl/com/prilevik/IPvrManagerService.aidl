package com.prilevik;

import com.prilevik.IPvrCallback;

interface IPvrManagerService {
    boolean setSystemFeatures(int featureId, String featureValue, IBinder token);
    boolean addSystemService(String name, IBinder binder, IBinder token);
    String getSystemFeatures(int featureId, IBinder token);
    void addPvrCallback(String className, IPvrCallback pcb, int type);
    void removePvrCallback(String className);
    void sendPvrMessage(String event, String value, int type);
    void updateUserSettings(String countryCode);
    int[] getScreenBrightnessLevel();
    void setCurrentScreenBrightnessLevel(int vrBrightness, int setLevel);
}
