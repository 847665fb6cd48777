/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one constant key
 * and IV, and carries the ciphertext as Base64 text without line breaks. Each call builds a fresh
 * Cipher, so the methods share no mutable state. The collection helpers clear the output and then
 * fill it in the input's iteration order.
 */
package in.ubee.private_;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    /**
     * SecretKeySpec accepts any length, but cipher.init fails unless the key is 16, 24 or 32 bytes
     * in the platform default charset.
     */
    private static final byte[] key = "AES_KEY_16_BYTES".getBytes();
    private static final byte[] iv = "AAAAAAAAAAAAAAAA".getBytes();

    public static String encrypt(String input) throws GeneralSecurityException {
        return encrypt(input.getBytes());
    }

    public static String encrypt(byte[] input) throws GeneralSecurityException {
        byte[] encoded = crypt(Cipher.ENCRYPT_MODE, input);
        return new String(Base64.encode(encoded, Base64.NO_WRAP)).trim();
    }

    public static String decrypt(String input) throws GeneralSecurityException {
        return decrypt(input.getBytes());
    }

    /**
     * Expects Base64 of ciphertext made by encrypt. Malformed Base64 makes Base64.decode throw
     * IllegalArgumentException, and mismatched or corrupted ciphertext usually fails in doFinal
     * with a GeneralSecurityException.
     */
    public static String decrypt(byte[] input) throws GeneralSecurityException {
        byte[] encoded = Base64.decode(input, Base64.NO_WRAP);
        // trim strips leading and trailing whitespace, so a plaintext that started or ended with
        // spaces comes back without them.
        return new String(crypt(Cipher.DECRYPT_MODE, encoded)).trim();
    }

    private static byte[] crypt(int mode, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(mode, keySpec, ivSpec);
        return cipher.doFinal(input);
    }

    /**
     * Input and output must be different instances, because output is cleared first and passing
     * one collection for both leaves it empty. If an element fails, the output is left partly
     * filled.
     */
    public static <T extends Collection<String>> void encryptAll(T input, T output) throws GeneralSecurityException {
        output.clear();
        for (String s : input) {
            output.add(encrypt(s));
        }
    }

    public static <T extends Collection<String>> void decryptAll(T input, T output) throws GeneralSecurityException {
        output.clear();
        for (String s : input) {
            output.add(decrypt(s));
        }
    }

}
