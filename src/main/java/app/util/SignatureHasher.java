package app.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import u9.a_2;
import u9.a_2.f_2;

public class SignatureHasher {
    public static String computeHash(a_2 grid, List<f_2> pattern) {
        try {
            MessageDigest msdDigest = MessageDigest.getInstance("MD5");
            msdDigest.update(SignatureHasher.serialize(grid, pattern).getBytes("UTF-8"));
            byte[] hash = msdDigest.digest();
            BigInteger bi = new BigInteger(1, hash);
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
    public static String serialize(a_2 grid, List<f_2> pattern) {
        if (pattern == null) {
            return "";
        }

        int patternSize = pattern.size();
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < patternSize; ++i) {
            final f_2 node = pattern.get(i);
            sb.append(node.e() * grid.getDotCount() + node.d());
        }
        return sb.toString();
    }

    public static List<f_2> parseEntries(a_2 grid, String sequence) {
        List<f_2> patternArray = new ArrayList<>();
        for (int i = 0; i < sequence.length(); ++i) {
            int value = Character.getNumericValue(sequence.charAt(i));
            patternArray.add(a_2.f_2.f(value / grid.getDotCount(), value % grid.getDotCount()));
        }
        return patternArray;
    }

}
