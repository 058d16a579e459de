/*
 * Supplies one shared Editable.Factory whose editables are built by emoji2's SpannableBuilder,
 * which is handed the framework DynamicLayout change-watcher class found by reflection. If that
 * lookup fails, the base factory's ordinary editables are produced instead.
 */
package app.emoji.widget;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

final class EmojiEditableFactory extends Editable.Factory  {
    private static volatile Editable.Factory sInstance;
    private static final Object INSTANCE_LOCK = new Object();
    private static Class sWatcherClass;

    private EmojiEditableFactory() {
        super();
        try {
            // The class is loaded without being initialized. Any failure is swallowed and leaves
            // sWatcherClass null, which newEditable checks.
            sWatcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, app.emoji.widget.EmojiEditableFactory.class.getClassLoader());
        }catch(Throwable t){}
    }

    public static Editable.Factory getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the lock keeps the constructor, and so the reflective lookup, to a
        // single run.
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new EmojiEditableFactory();
                }
            }
        }
        return sInstance;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        if (sWatcherClass != null) {
            return SpannableBuilder.create(sWatcherClass, source);
        }
        return super.newEditable(source);
    }
}
