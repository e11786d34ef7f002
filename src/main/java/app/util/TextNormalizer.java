package app.util;

import java.text.Normalizer;

/**
 * Makes names comparable for search: accents and other combining marks are dropped, so "Cà phê"
 * matches "ca phe".
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    /**
     * The text without diacritics; "" for null. The letter đ has no combining form and is mapped
     * to d by hand.
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}+", "").replace('đ', 'd').replace('Đ', 'D');
    }
}
