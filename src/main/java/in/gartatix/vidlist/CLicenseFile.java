/*
 * Parses a fixed-size licence file into LicenseData and rejects the whole licence when any field
 * is wrong.
 */
package in.gartatix.vidlist;

import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads a .SNKX licence file: the e-mail, space-padded to EMAILLENGTH characters, then
 * MISCDATALENGTH characters of fields separated by '|':
 * ClientID|PackageID|PCIdentifier|Expiry|PopupTextColor|PlayQuota|ShowPopup|ShowDaysLeft|IsSystemTimerFast|IsEvergreen
 */
public class CLicenseFile {
    private static final int FIELDCOUNT = 10;

    /**
     * Returns null for a file that is too short or has a field that does not parse.
     */
    public static LicenseData read(String uri, long length, String name) {
        // Only this many leading bytes are read; anything after them in the file is ignored.
        int size = LicenseData.EMAILLENGTH + LicenseData.MISCDATALENGTH;
        if (length < size)
            return null;
        byte[] data = new byte[size];
        new CVidFileReader(uri).fillByteArray(data, 0, size);
        String text = new String(data, StandardCharsets.US_ASCII);
        // The trim drops the space padding after the last field; the -1 limit keeps empty fields,
        // so "a||b" still counts as three fields and the count check works.
        String[] fields = text.substring(LicenseData.EMAILLENGTH).trim().split("\\|", -1);
        if (fields.length != FIELDCOUNT)
            return null;
        for (int i = 0; i < FIELDCOUNT; i++)
            fields[i] = fields[i].trim();

        LicenseData license = new LicenseData();
        // NumberFormatException is an IllegalArgumentException, so a bad PlayQuota is caught by
        // the same clause as a bad colour or flag.
        try {
            SimpleDateFormat expiryFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Strict parsing rejects dates such as 2021-02-30 instead of rolling them over into
            // March.
            expiryFormat.setLenient(false);
            license.EMail = text.substring(0, LicenseData.EMAILLENGTH).trim();
            license.ClientID = fields[0];
            license.PackageID = fields[1];
            license.PCIdentifier = fields[2];
            license.Expiry = expiryFormat.parse(fields[3]);
            // Called only to validate the colour; it throws IllegalArgumentException for an
            // unknown colour, and the string itself is stored.
            Color.parseColor(fields[4]);
            license.PopupTextColor = fields[4];
            license.PlayQuota = Integer.parseInt(fields[5]);
            license.ShowPopup = parseFlag(fields[6]);
            license.ShowDaysLeft = parseFlag(fields[7]);
            license.IsSystemTimerFast = parseFlag(fields[8]);
            license.IsEvergreen = parseFlag(fields[9]);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
        return license;
    }

    /**
     * Accepts only "0" or "1"; "true" or "2" makes read return null.
     */
    private static boolean parseFlag(String flag) {
        if (!flag.equals("0") && !flag.equals("1"))
            throw new IllegalArgumentException("not a flag: " + flag);
        return flag.equals("1");
    }
}
