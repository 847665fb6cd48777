/*
 * Computes the MD5 digest of a string as lowercase hex; it returns null for null input or when
 * hashing throws.
 */
package in.ubee.private_;

import android.support.annotation.Nullable;
import android.util.Log;

public final class Md5Hash {

    private static final String LOG_TAG = Md5Hash.class.getSimpleName();

    private Md5Hash() { }

    @Nullable
    public static String md5( String text ) {
        String output = null;

        if(text != null) {

            try {
                java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                // getBytes uses the platform default charset, so the same text can give a
                // different hash under a different default.
                digest.update(text.getBytes());
                byte messageDigest[] = digest.digest();

                // Create Hex String
                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest)
                    hexString.append(String.format("%02x", 0xFF & aMessageDigest));
                output = hexString.toString();

            } catch( Exception ex ) {
                if(DebugUtils.isDebugEnabled()) {
                    Log.e(LOG_TAG, "Exception on closing MD5 input stream", ex);
                }
            }

        }

        return output;
    }
}
