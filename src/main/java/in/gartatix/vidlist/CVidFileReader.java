/*
 * Reads bytes and a table of page offsets from a file given as a URI string. Each call opens a new
 * stream through CCustomDataSource and closes it in a finally block with closeQuietly, so the two
 * public operations share no open state. fillByteArray copies a byte range into a caller array.
 * getPDFPages reads a big-endian 64-bit count found 1024 bytes plus an offset into the file, then
 * reads that many 8-byte offsets.
 */
package in.gartatix.vidlist;

import android.net.Uri;

import in.gartatix.exoGartatix.CCustomDataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CVidFileReader {
    private String _fileName;

    public CVidFileReader(String fileName) {

        _fileName = fileName;
    }

    /**
     * Returns without touching dest when no stream opens. Exceptions from skip or read are
     * swallowed, and the byte count read is not reported.
     */
    public void fillByteArray(byte[] dest, long offset, int length){
        FileInputStream stream = CCustomDataSource.getFileStreamFromUri(Uri.parse(_fileName));
        if (stream == null)
            return;

        try{
            stream.skip(offset);
            stream.read(dest, 0, length);
        }
        catch(Exception e){
            // ignore
        }
        finally {
            closeQuietly(stream);
        }
    }

    /**
     * The result has count + 1 entries, with entry 0 fixed at 0, so entry i + 1 holds the stored
     * offset of page i. For example, a count of 2 with stored values 100 and 250 gives [0, 100,
     * 250]. Returns null when no stream opens, the count is rejected, or any exception occurs.
     */
    int[] getPDFPages(int offset) {
        FileInputStream stream = CCustomDataSource.getFileStreamFromUri(Uri.parse(_fileName));
        if (stream == null)
            return null;

        try{
            int[] pageOffsets = null;
            stream.skip(1024 + offset);

            byte[] dest = new byte[8];

            stream.read(dest, 0, 8);
            ByteBuffer bb = ByteBuffer.wrap(dest);
            bb.order(ByteOrder.BIG_ENDIAN);
            long count = bb.getLong();
            long remaining = stream.getChannel().size() - stream.getChannel().position();
            // Each offset takes 8 bytes, so the count must fit in what is left of the file. With
            // 40 bytes remaining, at most 5 are allowed, which bounds the array allocation below.
            if (count < 0 || count >= Integer.MAX_VALUE || count > remaining / 8)
                return null;
            int pageCount = (int) count;
            pageOffsets = new int[pageCount + 1];
            pageOffsets[0] = 0;

            for (int i = 0; i < pageCount; i++){
                stream.read(dest, 0, 8);
                bb = ByteBuffer.wrap(dest);
                bb.order(ByteOrder.BIG_ENDIAN);
                long currentPageOffset = bb.getLong();
                // Each 64-bit offset is narrowed to int.
                pageOffsets[i + 1] = (int)currentPageOffset;
            }
            return pageOffsets;

        }
        catch(Exception e){
            return null;
        }
        finally {
            closeQuietly(stream);
        }
    }

    private static void closeQuietly(InputStream closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (IOException ioe) {
            // ignore
        }
    }

}
