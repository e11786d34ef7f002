package runtimetype;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import b9.a_2;
import b9.c_2;
import u8.e_2;
import u8.x_2;

/**
 * Writes with the adapter for the value's runtime class instead of the declared one where that can
 * differ; reads always use the declared adapter.
 */
final class RuntimeTypeWrapper<T> extends x_2<T> {
    private final Type declaredType;
    private final x_2<T> delegate;
    private final e_2 gson;

    RuntimeTypeWrapper(e_2 context, x_2<T> adapter, Type type) {
        this.gson = context;
        this.delegate = adapter;
        this.declaredType = type;
    }

    @Override
    public T b(a_2 in) throws IOException {
        return this.delegate.b(in);
    }

    @Override
    public void d(c_2 out, T value) throws IOException {
        x_2<T> chosen = this.delegate;
        // The identity check below works because getRuntimeType returns the declared type itself
        // whenever no narrower class is found.
        Type runtimeType = getRuntimeType(this.declaredType, value);
        if (runtimeType != this.declaredType) {
            x_2 runtimeAdapter = this.gson.n(TypeToken.get(runtimeType));
            // A reflective runtime adapter only wins when the declared adapter is reflective too
            if (!(runtimeAdapter instanceof ReflectiveAdapterFactory.ReflectiveAdapter) || isReflectiveAdapter(this.delegate)) {
                chosen = runtimeAdapter;
            }
        }
        chosen.d(out, value);
    }

    /**
     * Only a plain class or a type variable is narrowed, and only for a non-null value;
     * parameterized and other types keep the declared type.
     */
    private static Type getRuntimeType(Type type, Object value) {
        if (value != null && (type instanceof Class<?> || (type instanceof TypeVariable))) {
            return value.getClass();
        }
        return type;
    }

    private static boolean isReflectiveAdapter(x_2<?> candidate) {
        x_2 next = candidate;
        // Follows the chain of delegates to the innermost adapter; a delegate that returns itself
        // ends the walk instead of looping forever.
        while (next instanceof DelegatingAdapter) {
            candidate = ((DelegatingAdapter) next).getDelegate();
            if (candidate == next) {
                return next instanceof ReflectiveAdapterFactory.ReflectiveAdapter;
            }
            next = candidate;
        }
        return next instanceof ReflectiveAdapterFactory.ReflectiveAdapter;
    }
}
