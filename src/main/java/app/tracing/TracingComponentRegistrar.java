package app.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import w6.e_2;
import w6.j_2;

/**
 * Passes every registrar component through, swapping the factory of named ones so their creation
 * runs inside a trace section.
 */
public class TracingComponentRegistrar implements j_2 {

    private static Object invokeTraced(String traceName, w6.c_2<?> component, e_2 container) {
        try {
            ComponentTracer.begin(traceName);
            return component.h().a(container);
        } finally {
            ComponentTracer.end();
        }
    }

    @Override
    public List<w6.c_2<?>> a(ComponentRegistrar registrar) {
        List<w6.c_2<?>> components = new ArrayList<>();
        for (w6.c_2<?> component : registrar.getComponents()) {
            final String traceName = component.i();
            // Named components get their creation wrapped in a trace section.
            if (traceName != null) {
                // The lambda must call the original factory; calling the replaced component would
                // re-enter this wrapper.
                final w6.c_2<?> origComponent = component;
                component = origComponent.t(
                        (container) -> {
                            return invokeTraced(traceName, origComponent, container);
                        });
            }
            components.add(component);
        }
        return components;
    }
}
