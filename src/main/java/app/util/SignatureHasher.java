/*
 * Turns a pattern of grid cells into a string of cell indices, and back again, and hashes that
 * string with MD5 to lowercase hex. serialize writes each cell as row times dot count plus column.
 * parseEntries reads one character per cell, so the two are inverses only while every index fits
 * in a single digit.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import patternview.PatternGrid;
import patternview.PatternGrid.Cell;

public class SignatureHasher {
    public static String computeHash(PatternGrid grid, List<Cell> pattern) {
        try {
            // Returns null instead of a hash if MD5 or UTF-8 is unavailable, so callers must
            // handle null.
            MessageDigest msdDigest = MessageDigest.getInstance("MD5");
            msdDigest.update(SignatureHasher.serialize(grid, pattern).getBytes("UTF-8"));
            byte[] hash = msdDigest.digest();
            BigInteger bi = new BigInteger(1, hash);
            // Width is hash.length times 2, which is 32 hex digits for a 16-byte MD5 hash. Zero
            // padding keeps that length when the hash has leading zero bytes.
            String result = String.format((Locale) null, "%0" + (hash.length << 1) + "x", bi);
            return result.toLowerCase();
        }
        catch (NoSuchAlgorithmException e) {
            return null;
        }
        catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // Each cell is written as its index in the grid (row * dotCount + column).
    public static String serialize(PatternGrid grid, List<Cell> pattern) {
        // A null pattern serializes to an empty string rather than throwing.
        if (pattern == null) {
            return "";
        }

        int patternSize = pattern.size();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < patternSize; ++i) {
            final Cell node = pattern.get(i);
            // With a dot count of 3, the cells (0,0) and (1,2) give "0" followed by 1*3+2=5, which
            // is "05". Any index of 10 or more is written as two digits.
            sb.append(node.getRow() * grid.getDotCount() + node.getColumn());
        }
        return sb.toString();
    }

    public static List<Cell> parseEntries(PatternGrid grid, String sequence) {
        List<Cell> patternArray = new ArrayList<>();
        for (int i = 0; i < sequence.length(); ++i) {
            // Reads one character as a digit. With a dot count of 3, "5" becomes row 5/3=1 and
            // column 5%3=2, the reverse of serialize.
            int value = Character.getNumericValue(sequence.charAt(i));
            patternArray.add(Cell.of(value / grid.getDotCount(), value % grid.getDotCount()));
        }
        return patternArray;
    }

}
