package br.gov.tordetra.lannotix;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Each test starts as a fresh install: the app's static caches (device, session gate, services) are emptied, and so is
 * the in-app broadcast bus (a new process has no receivers left by an earlier screen).
 */
public final class Fresh {

    private Fresh() {
    }

    public static void install() {
        try {
            Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
