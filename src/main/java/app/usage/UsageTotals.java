/*
 * Reduces the first SparseIntArray of a usage array to three sums: all values, values whose key is
 * above 16, and values whose key is above 700. Totals.subtract then gives the change between two
 * such snapshots.
 */
package app.usage;

import android.util.SparseIntArray;

public class UsageTotals {

    // Sums all values of the first array, plus those whose key is above 16 and above 700.
    public static Totals summarize(SparseIntArray[] usageTimePerDayInSeconds) {
        int total = 0;
        int over16 = 0;
        int over700 = 0;
        // A null array or a null first element yields all-zero totals. Only index 0 is ever read.
        if (usageTimePerDayInSeconds != null && usageTimePerDayInSeconds[0] != null) {
            for (int i = 0; i < usageTimePerDayInSeconds[0].size(); i++) {
                int ms = usageTimePerDayInSeconds[0].keyAt(i);
                int diff = usageTimePerDayInSeconds[0].valueAt(i);
                total += diff;
                // The two thresholds are strict and independent: key 800 adds its value to both
                // buckets, key 300 only to over16, and key 16 to neither.
                if (ms > 700) over700 += diff;
                if (ms > 16) over16 += diff;
            }
        }
        return new Totals(total, over16, over700);
    }

    public static class Totals {
        int total;
        int over16;
        int over700;

        public Totals(int total, int over16, int over700) {
            this.total = total;
            this.over16 = over16;
            this.over700 = over700;
        }

        /**
         * Subtracts each field separately, as this minus prev, e.g. a total of 500 minus 320 gives
         * 180. Nothing is clamped, so a larger prev gives negative results.
         */
        public Totals subtract(Totals prev) {
            int newTotal = total - prev.getTotal();
            int newOver16 = over16 - prev.getOver16();
            int newOver700 = over700 - prev.getOver700();
            return new Totals(newTotal, newOver16, newOver700);
        }

        public int getOver700() {
            return over700;
        }

        public int getOver16() {
            return over16;
        }

        public int getTotal() {
            return total;
        }
    }
}
