/*
 * Lazily fills and hands out static lists of instances of the two callback interfaces, each list
 * coming from one ClassCollector scan.
 */
package com.soldelin.unity.androidactivityinterfaces;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityHandler {
    private ClassCollector classCollector;
    /**
     * Static, so once filled, a handler built for a later activity gets these same instances and
     * its own collector is not asked again.
     */
    private static List<AndroidActivityStateInterface> activityInterfaces;
    private static List<AndroidActivityIntentInterface> intentInterfaces;

    public AndroidActivityHandler(ClassCollector classCollector) {
        this.classCollector = classCollector;
    }


    public List<AndroidActivityStateInterface> getActivityInterfaces() {
        if (activityInterfaces == null) {
            activityInterfaces = new ArrayList<>();
            activityInterfaces.addAll(classCollector.findClasses(AndroidActivityStateInterface.class));
        }

        return activityInterfaces;
    }

    public List<AndroidActivityIntentInterface> getIntentInterfaces() {
        if (intentInterfaces == null) {
            intentInterfaces = new ArrayList<>();
            intentInterfaces.addAll(classCollector.findClasses(AndroidActivityIntentInterface.class));
        }

        return intentInterfaces;
    }

}
