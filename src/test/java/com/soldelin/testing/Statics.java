package com.soldelin.testing;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the static fields of app classes from one test to the next: the singletons
 * that the program holds are cleared here before each test.
 */
public final class Statics {
    private Statics() {
    }

    public static void reset(Class<?> owner, String... fieldNames) {
        try {
            for (String fieldName : fieldNames) {
                Field field = owner.getDeclaredField(fieldName);
                field.setAccessible(true);
                if (field.get(null) instanceof java.util.Collection) {
                    ((java.util.Collection<?>) field.get(null)).clear();
                } else {
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
