/*
 * Logs events into Google's app measurement library through reflection, so it works only when that
 * library is on the class path. getEventLogger finds the class, its shared instance and its
 * logEventInternal method in turn. Each lookup swallows its exception and returns null, and any
 * null ends the chain, so getEventLogger returns null rather than a logger.
 */
package com.crashlytics.android.answers;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;

public class AppMeasurementEventLogger implements EventLogger {
    private final Object logEventInstance;
    private final Method logEventMethod;

    public static EventLogger getEventLogger(Context context) {
        AppMeasurementEventLogger logger = null;
        Class<?> appMeasurementClass = loadAppMeasurementClass(context);
        if (appMeasurementClass != null) {
            Object logEventInstance = getAppMeasurementInstance(context, appMeasurementClass);
            if (logEventInstance != null) {
                Method logEventMethod = getLogEventMethod(context, appMeasurementClass);
                if (logEventMethod != null) {
                    logger = new AppMeasurementEventLogger(logEventInstance, logEventMethod);
                }
            }
        }
        // Callers must handle null, which means the measurement library is absent or its expected
        // members could not be reached.
        return logger;
    }

    private static Class<?> loadAppMeasurementClass(Context context) {
        Class<?> appMeasurementClass = null;
        try {
            appMeasurementClass = context.getClassLoader().loadClass("com.google.android.gms.measurement.AppMeasurement");
        } catch (Exception e) {
        }
        return appMeasurementClass;
    }

    private static Object getAppMeasurementInstance(Context context, Class<?> appMeasurementClass) {
        Object appMeasurementInstance = null;
        try {
            appMeasurementInstance = appMeasurementClass.getDeclaredMethod("getInstance", new Class[]{Context.class}).invoke(appMeasurementClass, new Object[]{context});
        } catch (Exception e) {
        }
        return appMeasurementInstance;
    }

    private static Method getLogEventMethod(Context context, Class<?> appMeasurementClass) {
        Method method = null;
        try {
            // getDeclaredMethod matches only a method declared on this class itself with
            // parameters (String, String, Bundle).
            method = appMeasurementClass.getDeclaredMethod("logEventInternal", new Class[]{String.class, String.class, Bundle.class});
        } catch (Exception e) {
        }
        return method;
    }

    public AppMeasurementEventLogger(Object logEventInstance, Method logEventMethod) {
        this.logEventInstance = logEventInstance;
        this.logEventMethod = logEventMethod;
    }

    public void logEvent(String name, Bundle params) {
        // Events logged without an origin are sent with the origin fab.
        logEvent("fab", name, params);
    }

    public void logEvent(String origin, String name, Bundle params) {
        try {
            // Any failure of the reflective call is swallowed, so a lost event raises nothing to
            // the caller.
            this.logEventMethod.invoke(this.logEventInstance, new Object[]{origin, name, params});
        } catch (Exception e) {
        }
    }
}
