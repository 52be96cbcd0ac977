/*
 * Stand-in for the device's native SurfaceFlinger and input services, which Robolectric lacks: a plain
 * binder that keeps each transaction it receives (its code and a copy of its data) for a caller to read back.
 */
package com.prilevik.stubs;

import android.os.Binder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class RecordingBinder extends Binder {

    public final List<Integer> codes = new ArrayList<>();
    public final List<Parcel> data = new ArrayList<>();

    @Override
    protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
        Parcel copy = Parcel.obtain();
        copy.appendFrom(in, 0, in.dataSize());
        copy.setDataPosition(0);
        codes.add(code);
        data.add(copy);
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
