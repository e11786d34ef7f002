package gson.sqltypes;

import java.sql.Timestamp;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

/**
 * Holds the factories for the SQL type adapters.
 *
 */
public final class SqlTypeAdapters {

    /**
     * Whether this environment supports the SQL types we add support for.
     */
    public static final boolean SQL_SUPPORTED;

    /**
     * {@code java.sql.Date} factory,
     * or {@code null} if {@link #SQL_SUPPORTED} is {@code false}.
     */
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> dateTypeFactory;

    /**
     * {@code java.sql.Timestamp} factory,
     * or {@code null} if {@link #SQL_SUPPORTED} is {@code false}.
     */
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> timestampTypeFactory;

    /**
     * These three factories, like the two above, are null when SQL_SUPPORTED is false, so callers
     * must check before registering them.
     */
    public static TypeAdapterFactory dateAdapterFactory;
    public static TypeAdapterFactory timeAdapterFactory;
    public static TypeAdapterFactory timestampAdapterFactory;

    static {
        /*
         * Check to see if we have the java.sql module in this environment's
         * classpath which would require conditionally including support for the
         * related types.
         */
        boolean sqlSupported = false;
        try {
            // Probing by name means a missing class only throws ClassNotFoundException here, which
            // leaves the flag false.
            Class.forName("java.sql.Date");
            sqlSupported = true;
        } catch (ClassNotFoundException ignored) {
            /*
             * Ignore it, we will simply assume we do not have support for SQL
             * types.
             */
        }
        SQL_SUPPORTED = sqlSupported;

        // All five fields are assigned together: either all are non-null or all are null.
        if (SQL_SUPPORTED) {
            // Converts through the millisecond value. For example, getTime() of 1000 becomes a
            // java.sql.Date of 1000 ms.
            dateTypeFactory = new DefaultDateTypeAdapter.DateType<java.sql.Date>(java.sql.Date.class) {
                @Override
                protected java.sql.Date deserialize(java.util.Date date) {
                    return new java.sql.Date(date.getTime());
                }
            };
            // Timestamps built this way carry only millisecond precision.
            timestampTypeFactory = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
                @Override
                protected Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            dateAdapterFactory = SqlDateTypeAdapter.FACTORY;
            timeAdapterFactory = SqlTimeTypeAdapter.FACTORY;
            timestampAdapterFactory = SqlTimestampTypeAdapter.FACTORY;
        } else {
            dateTypeFactory = null;
            timestampTypeFactory = null;
            dateAdapterFactory = null;
            timeAdapterFactory = null;
            timestampAdapterFactory = null;
        }
    }
}
