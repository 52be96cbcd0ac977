/*
 * Starts the manager the way the system server would and prints its brightness levels; the tests
 * call start to get a freshly built instance.
 */
package com.prilevik;

import android.content.Context;
import android.os.ServiceManager;

import com.prilevik.stubs.RecordingBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The system server's part: publishes the service beside SurfaceFlinger and input, and gets it back. */
@RunWith(RobolectricTestRunner.class)
public class PvrManagerServiceExample {

    /**
     * Registers the recording binders under SurfaceFlinger and input before adding pvrmanager,
     * then returns the published binder through asInterface; each call builds a new service and
     * republishes it under the same name.
     */
    static IPvrManagerService start(Context context) {
        ServiceManager.addService("SurfaceFlinger", new RecordingBinder());
        ServiceManager.addService("input", new RecordingBinder());
        ServiceManager.addService("pvrmanager", new PvrManagerService(context));
        return IPvrManagerService.Stub.asInterface(ServiceManager.getService("pvrmanager"));
    }

    @Test
    public void run() throws Exception {
        IPvrManagerService pvr = start(RuntimeEnvironment.getApplication());
        System.out.println("pvrmanager brightness levels: " + Arrays.toString(pvr.getScreenBrightnessLevel()));
    }
}
