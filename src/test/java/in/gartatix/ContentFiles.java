package in.gartatix;

import in.gartatix.app.GartatixAppController;
import in.gartatix.cryptography.CHasher;
import in.gartatix.play.MainActivity;
import in.gartatix.vidlist.CContentFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * Writes the files that the tests read, in the formats of ../shared/PLAN.md.
 */
public final class ContentFiles {
    private ContentFiles() {}

    /**
     * A content file: the header with its key mode at byte 60 and its lines from byte 64, the media
     * with its first 102400 bytes XORed as CCustomDataSource's key mode says, then the page table
     * and the pages, when there are pages ("pdf" is added to the header).
     */
    public static File content(File dir, String name, String keyMode, String header, byte[] media, byte[]... pages)
            throws IOException {
        // The key comes from the first package value. With no package the key is empty and the
        // media stays as given.
        Matcher pkg = Pattern.compile("package=(\\S+)").matcher(header);
        String key = pkg.find() ? key(keyMode, pkg.group(1)) : "";
        byte[] coded = media.clone();
        // Byte i is XORed with key character i % 32, for i below both 102400 and the media length.
        for (int i = 0; i < Math.min(coded.length, 102400) && !key.isEmpty(); i++)
            coded[i] ^= (byte) key.charAt(i % 32);
        return file(dir, name, keyMode, header, coded, pages);
    }

    private static File file(File dir, String name, String keyMode, String header, byte[] body, byte[]... pages)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] head = new byte[1024];
        // The key mode takes bytes 60 to 62, and byte 63 stays 0.
        System.arraycopy(keyMode.getBytes(StandardCharsets.US_ASCII), 0, head, 60, 3);
        // The page table's offset is the body length, so the table follows the media directly,
        // counted from byte 1024. The text must fit in 960 bytes.
        byte[] text = (header + (pages.length > 0 ? "\npdf=" + body.length : "")).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(text, 0, head, 64, text.length);
        out.write(head);
        out.write(body);
        if (pages.length > 0) {
            DataOutputStream table = new DataOutputStream(out);
            // The count, then each page's end, all as 8-byte big-endian values. Pages of 30 and 40
            // bytes give 2, 30, 70.
            table.writeLong(pages.length);
            long end = 0;
            for (byte[] page : pages)
                table.writeLong(end += page.length);
            for (byte[] page : pages)
                out.write(page);
        }
        return write(new File(dir, name), out.toByteArray());
    }

    /**
     * Reads the file as the scan does and makes it the app's current file, as the licence gate does.
     */
    public static CContentFile current(File file) {
        CContentFile content = new CContentFile();
        // Asserted, so a test fails here when its file is not read as a content file.
        assertTrue(content.ReadData(file.toURI().toString(), file.length(), file.getName()));
        GartatixAppController.getInstance().setCurrentVideoFile(content);
        return content;
    }

    private static String key(String keyMode, String pkg) {
        // Each key mode has its own key recipe. Any other mode, such as a quiz's "---", uses the
        // package hash alone.
        if (keyMode.equals("___"))
            return CHasher.GetMD5Hash(CHasher.GetMD5Hash(pkg) + "ple3x" + MainActivity.HOVENCLIENTID);
        if (keyMode.equals("AkB"))
            return CHasher.GetMD5Hash(CHasher.GetMD5Hash(pkg) + "3xple" + MainActivity.HOVENCLIENTID);
        return CHasher.GetMD5Hash(pkg);
    }

    /**
     * A quiz file: a header, then the quiz XML.
     */
    public static File quiz(File dir, String name, String header, String xml) throws IOException {
        // Goes through file rather than content, so the XML is never XORed.
        return file(dir, name, "---", header, xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A .SNKX licence: the e-mail padded to 50 characters, then the fields padded to 100.
     */
    public static File licence(File dir, String name, String email, String fields) throws IOException {
        // %-50s pads but does not cut, so a longer e-mail pushes the fields out of place.
        return write(new File(dir, name), String.format("%-50s%-100s", email, fields).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * A WAV of 16-bit mono PCM at 8000 Hz, a tone of the given length.
     */
    public static byte[] wav(int millis) throws IOException {
        // 8 samples a millisecond at 8000 Hz: 500 ms gives 4000 samples and 8000 data bytes.
        int samples = 8 * millis;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // 36 counts "WAVE", the 24-byte fmt chunk and the 8-byte data header.
        writeLE(out, 36 + 2 * samples, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLE(out, 16, 4);
        // PCM, one channel, 8000 Hz, 16000 bytes a second (8000 × 2), 2 bytes a frame, 16 bits.
        writeLE(out, 1, 2);
        writeLE(out, 1, 2);
        writeLE(out, 8000, 4);
        writeLE(out, 16000, 4);
        writeLE(out, 2, 2);
        writeLE(out, 16, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII));
        writeLE(out, 2 * samples, 4);
        for (int i = 0; i < samples; i++)
            writeLE(out, (int) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)), 2);
        return out.toByteArray();
    }

    private static void writeLE(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++)
            out.write(value >> (8 * i));
    }

    private static File write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }
}
