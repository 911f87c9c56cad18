/*
 * Finds callback implementations by reflection. It lists every class name in the activity's
 * package through MultiDexHelper, keeps the names under the com.soldelin prefix, loads each one,
 * and instantiates those assignable to the requested type with their no-argument constructor.
 * Results keep the order of the listed names.
 */
package com.soldelin.unity.androidactivityinterfaces;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassCollector {
    private Activity activity;

    public ClassCollector(Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates one instance of every com.soldelin class assignable to the type. A failing class is
     * logged and skipped. A package or I/O failure ends the scan and returns what was collected,
     * possibly an empty list.
     */
    public <T> List<T> findClasses(Class<T> type) {
        if (activity == null) {
            throw new IllegalStateException("Activity has not beeing set yet");
        }

        List<T> androidActivityInterfaces = new ArrayList<>();
        try {
            List<String> classes = MultiDexHelper.getAllClasses(activity);
            for (String key : classes) {
                try {
                    // Plain prefix test, so a name like com.soldelinx.Foo also passes; all other
                    // names are skipped before loading.
                    if (isWithinNamespace(key)) {
                        Log.v("AAIPUA", String.format("Load class %s", key));
                        // Class.forName initializes the class, so static initializers of every
                        // in-prefix class run even when the class is not assignable; their
                        // failures land in the catches below.
                        Class clazz = Class.forName(key);
                        if (type.isAssignableFrom(clazz)) {
                            // The unchecked cast holds because of the isAssignableFrom test. The
                            // interface itself also passes that test and, like an abstract class,
                            // fails newInstance with InstantiationException.
                            androidActivityInterfaces.add((T) clazz.newInstance());
                        }
                    }
                } catch (ClassNotFoundException e) {
                    Log.v("AAIUPA", String.format("Cant access android package file %s", activity.getPackageCodePath()));
                } catch (InstantiationException e) {
                    Log.v("AAIUPA", String.format("Cant create instance of %s", key));
                } catch (IllegalAccessException e) {
                    Log.v("AAIUPA", String.format("Cant create instance of %s due to illegal access", key));
                } catch (NoClassDefFoundError nfe) {
                    Log.w("AAIUPA", String.format("[NoClassDefFoundError] %s", nfe.getMessage()));
                } catch (ExceptionInInitializerError iie) {
                    Log.w("AAIUPA", String.format("[ExceptionInInitializerError] %s", iie.getMessage()));
                } catch (Exception exception) {
                    // Catches any other exception, such as a runtime one thrown by a constructor,
                    // and skips only that class.
                    Log.w("AAIUPA", String.format("[Exception]: %s", exception.getMessage()));
                } catch (Error error) {
                    Log.e("AAIUPA", String.format("[Error]: %s", error.getMessage()));
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException exception) {
            Log.w("AAIUPA", String.format("[%s]: %s", "Exception", exception.getMessage()));
        }

        return androidActivityInterfaces;
    }

    private boolean isWithinNamespace(String key) {
        return key.startsWith("com.soldelin");
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
