/*
 * Reads whole streams into memory as a String or a byte array, and wraps a byte array as a stream.
 * Both readers close the input stream in finally, even when reading fails, so callers cannot reuse
 * it afterwards.
 */
package in.ubee.private_;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamUtils {

    public static String readString(InputStream in) throws IOException {
        String returnString = null;
        // A null stream returns null without throwing.
        if (in == null) {
            return null;
        }
        try {
            // The stream is decoded with the platform default charset. readLine strips line
            // terminators and the lines are appended with nothing between them, so "a\nb" comes
            // back as "ab".
            InputStreamReader inputStreamReader = new InputStreamReader(in);
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            returnString = sb.toString();
        } finally {
            in.close();
        }
        return returnString;
    }

    public static InputStream toInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Unlike readString, a null stream throws
     * NullPointerException at the first read, and the finally block still runs.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, numRead);
            }
            out.flush();
            return out.toByteArray();
        } finally {
            if(out != null) {
                out.close();
            }
            if(in != null) {
                in.close();
            }
        }
    }

}
