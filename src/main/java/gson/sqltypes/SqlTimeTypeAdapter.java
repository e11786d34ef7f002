/*
 * Gson adapter that converts java.sql.Time to and from 12-hour text in the pattern "hh:mm:ss a".
 * FACTORY returns an adapter only when the raw type is exactly Time. A JSON null reads as null and
 * a null value writes as null.
 */
package gson.sqltypes;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.JsonSyntaxException;

final class SqlTimeTypeAdapter extends TypeAdapter<Time> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            return type.getRawType() == Time.class
                    ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };

    /**
     * Example in an English locale: 14:05:09 is written as "02:05:09 PM". The pattern has no date
     * fields, so a parsed value carries only the time of day on the epoch day. Access is
     * synchronized because the format object is mutable.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeTypeAdapter() {
    }

    @Override
    public Time read(JsonReader in) throws IOException {

        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String value = in.nextString();
        try {
            synchronized (this) {
                Date date = timeFormat.parse(value);
                return new Time(date.getTime());
            }

        } catch (ParseException e) {
            // Unparseable text becomes a JsonSyntaxException that includes the value and the
            // reader path.
            throw new JsonSyntaxException("Failed parsing '" + value + "' as SQL Time; at path "
                    + in.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        synchronized (this) {
            String timeString = timeFormat.format(value);
            out.value(timeString);
        }
    }
}
