/*
 * Strips accents from text by decomposing characters and deleting the combining marks, and saves
 * preference edits with the best call the API level offers.
 */
package in.ubee.private_;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.text.Normalizer;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern diacriticsPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    public static String removeDiacritics(String input) {
        if(input == null) {
            return null;
        }
        // NFD splits an accented letter into its base letter and a combining mark; for example,
        // "é" becomes "e" followed by U+0301, which the pattern then removes, leaving "e".
        String normalized = Normalizer.normalize(input, Normalizer.Form.NFD);
        return diacriticsPattern.matcher(normalized).replaceAll("");
    }

    @SuppressLint("NewApi")
    public static void commitPrefs(SharedPreferences.Editor editor) {
        // apply writes asynchronously and returns nothing; on older levels commit blocks, and its
        // boolean result is discarded here.
        if(Preconditions.isApiAboveEight()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

}
