/*
 * Processes each Firebase component registrar so that creating any named component is recorded as
 * a trace section under that name. processRegistrar builds a new list, replacing each named
 * component's factory with one that routes creation through invokeTraced. Unnamed components pass
 * through unchanged.
 */
package app.tracing;

import androidx.tracing.Trace;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    /**
     * endSection runs in finally, so a factory that throws still closes the section it opened.
     */
    private static Object invokeTraced(String traceName, Component<?> component, ComponentContainer container) {
        try {
            Trace.beginSection(traceName);
            return component.getFactory().create(container);
        } finally {
            Trace.endSection();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> components = new ArrayList<>();
        for (Component<?> component : registrar.getComponents()) {
            final String traceName = component.getName();
            // Named components get their creation wrapped in a trace section.
            if (traceName != null) {
                // The cast lets withFactory accept a lambda producing Object. The lambda captures
                // the original component, so that component's own factory, not the wrapper, builds
                // the instance.
                final Component<Object> origComponent = (Component<Object>) component;
                component = origComponent.withFactory(
                        (container) -> {
                            return invokeTraced(traceName, origComponent, container);
                        });
            }
            components.add(component);
        }
        return components;
    }
}
