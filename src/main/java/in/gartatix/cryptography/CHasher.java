/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 uppercase hex characters. If
 * MD5 or UTF-8 is unavailable, it returns the fixed NULLHASH string instead of throwing.
 */
package in.gartatix.cryptography;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CHasher {
    private static final String NULLHASH = "00000000000000000000000000000000";
    /**
     * Number of digest bytes, each formatted as two hex digits.
     */
    private static final int HASHLENGTH = 16 ;

    public static String GetMD5Hash(String pingreenBinData){

        MessageDigest md5 ;
        try { md5 = MessageDigest.getInstance("MD5"); } catch (NoSuchAlgorithmException ex) { return NULLHASH; }

        byte[] md5Bytes ;
        try { md5Bytes = md5.digest(pingreenBinData.getBytes("UTF-8")); }catch(UnsupportedEncodingException ex) {return NULLHASH;}

        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < HASHLENGTH; j++) {
            // %02X pads and prints a byte as unsigned, so 0x0A becomes "0A" and -1 becomes "FF".
            sb.append(String.format("%02X", md5Bytes[j]));
        }
        return sb.toString();

    }

    public CHasher(){}
}
