package br.gov.tordetra.lannotix;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Each test starts as a fresh install: the app's static caches (device, session gate, services) are emptied. */
public final class Fresh {

    private Fresh() {
    }

    public static void install() {
        for (Field field : LannoTix.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                    && !Modifier.isFinal(field.getModifiers()) && !field.getName().equals("contextRef")) {
                try {
                    field.setAccessible(true);
                    field.set(null, null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
