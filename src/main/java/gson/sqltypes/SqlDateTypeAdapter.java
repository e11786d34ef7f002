/*
 * Gson adapter that writes java.sql.Date as text in the pattern "MMM d, yyyy" and parses that text
 * back. FACTORY returns a new adapter only when the raw type is exactly java.sql.Date and returns
 * null otherwise, so Gson moves on to other factories.
 */
package gson.sqltypes;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;

final class SqlDateTypeAdapter extends TypeAdapter<java.sql.Date> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == java.sql.Date.class
                    ? (TypeAdapter<T>) new SqlDateTypeAdapter() : null;
        }
    };

    /**
     * Uses the default locale and time zone. SimpleDateFormat keeps mutable state, so every parse
     * and format below runs inside synchronized(this).
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private SqlDateTypeAdapter() {
    }

    @Override
    public java.sql.Date read(JsonReader in) throws IOException {

        // JSON null maps to a Java null, and the token is consumed so the reader advances.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String value = in.nextString();
        try {
            synchronized (this) {
                java.util.Date date = dateFormat.parse(value);
                // The pattern has no time fields, so the result holds midnight in the default time
                // zone.
                return new java.sql.Date(date.getTime());
            }

        } catch (ParseException e) {
            // Text that does not match the pattern is reported with the offending value and the
            // reader path.
            throw new JsonSyntaxException("Failed parsing '" + value + "' as SQL Date; at path "
                    + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, java.sql.Date value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        synchronized (this) {
            String dateString = dateFormat.format(value);
            out.value(dateString);
        }
    }
}
