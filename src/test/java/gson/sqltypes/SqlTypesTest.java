/*
 * Checks that the Gson adapters in SqlTypeAdapters write java.sql Date, Time and Timestamp to JSON
 * and read them back. Row holds one field of each type, row fills one in, and assertRoundTrip
 * serialises it, parses the text back and compares each field with equals. The first test uses the
 * default factories and then pattern-based ones for Date and Timestamp; the second feeds text that
 * cannot be parsed and expects a JsonSyntaxException naming both the bad text and its JSON path.
 */
package gson.sqltypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class SqlTypesTest {
    static class Row {
        Date day;
        Time time;
        Timestamp at;
    }

    private static Row row(Date day, Time time, Timestamp at) {
        Row row = new Row();
        row.day = day;
        row.time = time;
        row.at = at;
        return row;
    }

    private static void assertRoundTrip(Gson gson, Row row) {
        // Timestamp.equals also compares nanoseconds, so a lost fraction of a second fails this
        // comparison.
        Row back = gson.fromJson(gson.toJson(row), Row.class);
        assertEquals(row.day, back.day);
        assertEquals(row.time, back.time);
        assertEquals(row.at, back.at);
    }

    /** Registered the way Gson registers its own SQL adapters: the three type factories, or the DateTypes for a pattern. */
    @Test
    public void sqlDateTimeAndTimestampGoToJsonAndBackUnchanged() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(SqlTypeAdapters.timeAdapterFactory)
                .registerTypeAdapterFactory(SqlTypeAdapters.dateAdapterFactory)
                .registerTypeAdapterFactory(SqlTypeAdapters.timestampAdapterFactory).create();
        Row row = row(Date.valueOf("2024-01-05"), Time.valueOf("15:07:09"), Timestamp.valueOf("2024-01-05 15:07:09"));
        assertRoundTrip(gson, row);
        // Fields that are all null must come back null.
        assertRoundTrip(gson, row(null, null, null));

        String pattern = "yyyy-MM-dd HH:mm:ss.SSS";
        Gson patterned = new GsonBuilder().registerTypeAdapterFactory(SqlTypeAdapters.timeAdapterFactory)
                .registerTypeAdapterFactory(SqlTypeAdapters.dateTypeFactory.createAdapterFactory(pattern))
                .registerTypeAdapterFactory(SqlTypeAdapters.timestampTypeFactory.createAdapterFactory(pattern)).create();
        Row precise = row(Date.valueOf("1999-12-31"), Time.valueOf("00:00:01"), Timestamp.valueOf("2024-01-05 15:07:09.123"));
        // The pattern keeps milliseconds, so .123 appears in the JSON text; Time keeps its default
        // adapter here.
        assertTrue(patterned.toJson(precise).contains("\"at\":\"2024-01-05 15:07:09.123\""));
        assertRoundTrip(patterned, precise);
    }

    @Test
    public void textThatIsNoSqlDateOrTimeIsRefusedNamingIt() {
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(SqlTypeAdapters.dateAdapterFactory)
                .registerTypeAdapterFactory(SqlTypeAdapters.timeAdapterFactory).create();
        for (String json : new String[]{"{\"day\":\"yesterday\"}", "{\"time\":\"25 past\"}"}) {
            try {
                gson.fromJson(json, Row.class);
                fail(json);
            } catch (JsonSyntaxException e) {
                // Splitting on quotes picks out the bad value: {"day":"yesterday"} splits into {,
                // day, :, yesterday, } and index 3 is yesterday. The message must contain it and a
                // $. path.
                assertTrue(e.getMessage(), e.getMessage().contains(json.split("\"")[3]) && e.getMessage().contains("$."));
            }
        }
        // A JSON null reads as a null field, with no exception.
        assertNull(gson.fromJson("{\"day\":null}", Row.class).day);
    }
}
