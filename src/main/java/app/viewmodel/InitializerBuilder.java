/*
 * Collects pairs of a class and an l_2 initializer, and build packs them into an
 * InitializerFactory. addInitializer converts its q6.b_2 argument to a Class through h6.a_2.a, and
 * build copies the list into a new array.
 */
package app.viewmodel;

import androidx.lifecycle.I_2;

import i6.l_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class InitializerBuilder {

    private final List initializers = new ArrayList();

    public final I_2.b_2 build() {
        return (I_2.b_2) new InitializerFactory((InitializerEntry[]) ((Collection) this.initializers).toArray(new InitializerEntry[0]));
    }
    public final void addInitializer(q6.b_2 clazz,
                                     l_2 initializer)
    {
        this.initializers.add(new InitializerEntry(h6.a_2.a(clazz), initializer));
    }
}
