/*
 * Gson TypeAdapterFactory that serializes a base class and its registered subclasses.
 * registerSubtype fills two inverse maps, label to class and class to label. create copies their
 * current contents into per-class delegate adapters, so subtypes registered after an adapter
 * exists are not in that adapter's maps. On write, the value's exact class picks the label and
 * delegate, and the delegate's JSON tree is copied after a leading type field. On read, the type
 * field is removed from the parsed object and its label picks the delegate that builds the result.
 */
package com.galnodex.datamobile.trade.common.helpers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gson factory for a base class and its registered subclasses. Each object is written by the
 * adapter of its own class with an extra "type" field holding the subclass label, and read back
 * into the class that label names.
 */
public class GsonPolymorphAdapterFactory<T> implements TypeAdapterFactory {

    private static final String TYPE_FIELD = "type";

    private final Class<?> baseType;
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private GsonPolymorphAdapterFactory(Class<?> baseType) {
        this.baseType = baseType;
    }

    /**
     * The type parameter limits registerSubtype to subclasses of the base class at compile time.
     */
    public static <T> GsonPolymorphAdapterFactory<T> of(Class<T> baseType) {
        return new GsonPolymorphAdapterFactory<>(baseType);
    }

    /**
     * Labels must be unique, and so must the classes.
     */
    public GsonPolymorphAdapterFactory<T> registerSubtype(Class<? extends T> type, String label) {
        // Both checks run before either put, so a rejected call leaves the two maps unchanged and
        // still inverse of each other.
        if (subtypeToLabel.containsKey(type) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, type);
        subtypeToLabel.put(type, label);
        return this;
    }

    /**
     * The label is the simple name of the class.
     */
    public GsonPolymorphAdapterFactory<T> registerSubtype(Class<? extends T> type) {
        // Two classes with the same simple name in different packages collide on the label and
        // throw here.
        return registerSubtype(type, type.getSimpleName());
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        Class<?> rawType = type.getRawType();
        // Only the base class and the registered subclasses go through this factory.
        if (rawType != baseType && !subtypeToLabel.containsKey(rawType)) {
            return null;
        }

        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<?>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so each delegate writes the plain class
            // without a type field. Asking gson.getAdapter would come back to this factory
            // instead.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement jsonElement = Streams.parse(in);
                if (jsonElement.isJsonNull()) return null;
                // Removing the field keeps the delegate from seeing it as a property. A value that
                // is not an object makes getAsJsonObject throw IllegalStateException.
                JsonElement labelElement = jsonElement.getAsJsonObject().remove(TYPE_FIELD);
                if (labelElement == null) {
                    throw new JsonParseException("cannot deserialize " + baseType
                            + " because it does not define a field named " + TYPE_FIELD);
                }
                String label = labelElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                // A label with no registered class is reported instead of building an object of
                // the wrong type.
                if (delegate == null) {
                    throw new JsonParseException("cannot deserialize " + baseType + " subtype named " + label);
                }
                return delegate.fromJsonTree(jsonElement);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Lookup is by exact runtime class, so a subclass of a registered class has no
                // delegate and throws even though it is a T.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot serialize " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                JsonObject jsonObject = delegate.toJsonTree(value).getAsJsonObject();
                // The fresh object puts type first in the output. If the delegate's tree also has
                // a type field, the later add replaces the label's value while keeping its
                // position.
                JsonObject clone = new JsonObject();
                clone.add(TYPE_FIELD, new JsonPrimitive(label));
                for (Map.Entry<String, JsonElement> e : jsonObject.entrySet()) {
                    clone.add(e.getKey(), e.getValue());
                }
                Streams.write(clone, out);
            }
        }.nullSafe();
    }
}
