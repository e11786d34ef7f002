/*
 * Gson adapter wrapper that reads with the declared-type adapter but, when writing, may switch to
 * the adapter for the value's actual class. A reflective runtime adapter replaces the declared one
 * only if the declared one, after unwrapping delegating adapters, is also reflective, so a custom
 * declared adapter is kept. For example, a field declared as Base with a custom adapter, holding a
 * Sub whose adapter is reflective, still writes through the Base adapter.
 */
package runtimetype;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.bind.SerializationDelegatingTypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

final class RuntimeTypeWrapper<T> extends TypeAdapter<T> {
    private final Type declaredType;
    private final TypeAdapter<T> delegate;
    private final Gson gson;

    RuntimeTypeWrapper(Gson context, TypeAdapter<T> adapter, Type type) {
        this.gson = context;
        this.delegate = adapter;
        this.declaredType = type;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        return this.delegate.read(in);
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        TypeAdapter<T> chosen = this.delegate;
        Type runtimeType = getRuntimeType(this.declaredType, value);
        if (runtimeType != this.declaredType) {
            TypeAdapter runtimeAdapter = this.gson.getAdapter(TypeToken.get(runtimeType));
            // A reflective runtime adapter only wins when the declared adapter is reflective too
            if (!(runtimeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) || isReflectiveAdapter(this.delegate)) {
                chosen = runtimeAdapter;
            }
        }
        chosen.write(out, value);
    }

    /**
     * Only a plain class or a type variable is replaced, and only for a non-null value: a field
     * declared Object holding a String yields String.class, while a parameterized type is kept.
     */
    private static Type getRuntimeType(Type type, Object value) {
        if (value != null && (type instanceof Class<?> || (type instanceof TypeVariable))) {
            return value.getClass();
        }
        return type;
    }

    /**
     * Follows serialization delegates until it reaches one that is not delegating or that returns
     * itself, then checks whether that adapter is the reflective one.
     */
    private static boolean isReflectiveAdapter(TypeAdapter<?> candidate) {
        TypeAdapter next = candidate;
        while (next instanceof SerializationDelegatingTypeAdapter) {
            candidate = ((SerializationDelegatingTypeAdapter) next).getSerializationDelegate();
            if (candidate == next) {
                return next instanceof ReflectiveTypeAdapterFactory.Adapter;
            }
            next = candidate;
        }
        return next instanceof ReflectiveTypeAdapterFactory.Adapter;
    }
}
