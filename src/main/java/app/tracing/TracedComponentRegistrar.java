package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import z9.d_2;
import z9.e_2;
import z9.j_2;

/**
 * Wraps the factory of every named component in a trace section.
 */
public class TracedComponentRegistrar implements j_2 {

    @Override
    public List<d_2<?>> a(ComponentRegistrar component) {
        List<d_2<?>> list = new ArrayList<>();
        for (d_2<?> c : component.getComponents()) {
            String n = c.g();
            if (n != null) {
                // c is reassigned below, so the lambda captures this final copy of the original.
                final d_2<?> cc = c;
                c = c.r(s -> traceComponent(n, cc, s));
            }

            list.add(c);
        }

        return list;
    }

    private static Object traceComponent(String name, d_2<?> c, e_2 s) {
        // finally ends the section even when the factory throws, keeping begin and end paired.
        try {
            TraceSections.beginTrace(name);
            return c.f().a(s);
        } finally {
            TraceSections.endTrace();
        }
    }
}
