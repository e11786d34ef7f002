package gson.sqltypes;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import gson.Gson;
import gson.TypeAdapter;
import gson.TypeAdapterFactory;
import gson.stream.JsonReader;
import gson.stream.JsonToken;
import gson.stream.JsonWriter;
import u8.s_2;

/**
 * Reads and writes java.sql.Time on a 12-hour clock with an AM/PM marker, for example "03:07:09
 * PM".
 */
final class SqlTimeTypeAdapter extends TypeAdapter<Time> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Matches the exact class only. Any other type gets null, so Gson tries its next
            // factory.
            return type.getRawType() == Time.class
                    ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat is not thread-safe, so every use below holds the lock on this adapter.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    private SqlTimeTypeAdapter() {
    }

    @Override
    public Time read(JsonReader in) throws IOException {

        if (in.b0() == JsonToken.NULL) {
            in.W();
            return null;
        }

        String value = in.Y();
        try {
            synchronized (this) {
                Date date = timeFormat.parse(value);
                // Only the time of day comes from the input. The date part is whatever the parser
                // fills in by default.
                return new Time(date.getTime());
            }

        } catch (ParseException e) {
            throw new s_2("Failed parsing '" + value + "' as SQL Time; at path "
                    + in.D(), e);
        }
    }

    @Override
    public void write(JsonWriter out, Time value) throws IOException {
        if (value == null) {
            out.J();
            return;
        }

        synchronized (this) {
            String timeString = timeFormat.format(value);
            out.h0(timeString);
        }
    }
}
