/*
 * Rebuilds a registrar's component list, in order, so that each named component's factory runs
 * inside a platform trace section labelled with its name. Unnamed components are kept unchanged.
 * The replacement factory calls traceComponent, which opens the section, runs the original factory
 * and closes it.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factory of every named component in a trace section.
 */
public class TracedComponentRegistrar implements ComponentRegistrarProcessor {

    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar component) {
        List<Component<?>> list = new ArrayList<>();
        for (Component c : component.getComponents()) {
            String n = c.getName();
            if (n != null) {
                // cc keeps the unwrapped component because c is reassigned and a lambda needs an
                // effectively final value; it also makes the wrapper call the original factory
                // rather than itself.
                final Component<?> cc = c;
                c = c.withFactory(s -> traceComponent(n, cc, s));
            }

            list.add(c);
        }

        return list;
    }

    private static Object traceComponent(String name, Component<?> c, ComponentContainer s) {
        try {
            TraceSections.beginTrace(name);
            return c.getFactory().create(s);
        } finally {
            TraceSections.endTrace();
        }
    }
}
