/*
 * Creates an instance of a named class inside a given package, checked against an expected parent
 * type, for the adapters' custom events.
 */
package com.elderix.sdk.adapter;

import com.elderix.sdk.util.Logger;

import java.lang.reflect.Constructor;

public class ReflectUtil {

    // Creates sdkPackage.className through its public no-arg constructor; null on any failure
    @SuppressWarnings("unchecked")
    public static Object newInstance(Class parent, String sdkPackage, String className) {
        Object service = null;

        if (parent == null || sdkPackage == null || className == null) {
            return service;
        }

        try {
            String fullName = sdkPackage + "." + className;

            // asSubclass makes a class that does not extend parent fail here in the same way as a
            // missing class.
            Class<?> implementation = Class.forName(fullName).asSubclass(parent);
            Constructor constructor = implementation.getConstructor();
            constructor.setAccessible(true);

            service = constructor.newInstance();
        } catch (Exception throwable) {
            Logger.logException(throwable);
        }

        return service;
    }
}
