package com.jalsario.planets;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.download.HttpDownloadService;
import com.parse.ParseReset;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class TestSupport {
    /** Idles the main looper, where Parse and billing answers arrive, until the condition holds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Runs the HttpDownloadService that a click started, as Android would, until productId's download ends. */
    public static void runStartedDownload(final FishApplication application, final String productId) throws Exception {
        Intent started = shadowOf(application).getNextStartedService();
        Robolectric.buildIntentService(HttpDownloadService.class, started).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !application.getCurrentlyDownloadingFiles().contains(productId);
            }
        });
    }

    /** A new start of the application over the same stored data, as after a process restart. */
    public static FishApplication restartApplication() throws Exception {
        ParseReset.reset();
        FishApplication application = new FishApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(application, RuntimeEnvironment.getApplication().getBaseContext());
        application.onCreate();
        return application;
    }
}
