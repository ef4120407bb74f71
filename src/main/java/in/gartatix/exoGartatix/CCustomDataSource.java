/*
 * Supplies ExoPlayer with a local file whose first 1024 bytes are a header. It decodes the first
 * 100 KiB of the data after that header with a repeating 32-byte XOR key. On the first open, three
 * header bytes select how the key is derived from the current video file's package hash and, in
 * two modes, MainActivity.HOVENCLIENTID. Each open then moves both the raw file and the decoded
 * buffer to the requested position. Each read returns raw file bytes and overwrites them with
 * decoded bytes while the decoded buffer still has data.
 */
package in.gartatix.exoGartatix;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import in.gartatix.app.GartatixAppController;
import in.gartatix.cryptography.CHasher;
import in.gartatix.play.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CCustomDataSource extends BaseDataSource {


    private Uri uri;
    private long bytesRemaining;
    private boolean opened;
    /**
     * Stays open across repeated open calls until close; while it is non-null, open skips key
     * derivation and decoding.
     */
    private FileInputStream mFile = null;
    /**
     * Holds the decoded first 100 KiB of payload, which read uses to overwrite the matching raw
     * bytes.
     */
    private ByteArrayInputStream mDecodedStream;


    /**
     * Local-file source, so isNetwork is false; the factory builds it through this constructor.
     */
    CCustomDataSource() {
        super(/* isNetwork= */ false);
    }

    /** @deprecated Use {@link #CCustomDataSource()} */
    @Deprecated
    public CCustomDataSource(TransferListener listener) {
        this();
        if (listener != null) {
            addTransferListener(listener);
        }
    }

    /**
     * If the resolver reports no MIME type, the URI path is opened as a plain file; otherwise the
     * resolver's stream is cast to FileInputStream. Any exception on either path yields null,
     * which open turns into a FileNotFoundException.
     */
    public static FileInputStream getFileStreamFromUri(Uri result)
    {
        ContentResolver cr = GartatixAppController.getInstance().getContentResolver();
        if( cr.getType(result) == null )
        {
            try
            {
                return new FileInputStream(result.getPath());
            }
            catch (Exception e)
            {}
        }
        else
        {
            try
            {
                return(FileInputStream)cr.openInputStream(result);
            }
            catch (Exception e)
            {}
        }
        return null;
    }

    @Override
    public long open(DataSpec dataSpec) throws CCustomDataSourceException
    {
        final int MODE_NONE = -1;
        final int MODE_3X_WITHOUT_HEADER = 0;
        final int MODE_3X_WITH_HEADER = 1;
        int decode_mode = MODE_NONE;

        int blockSize = 1024;
        int decodedLength = 1024*100;
        byte[] decoded = new byte[decodedLength];

        String text;



        // Only the first open of this instance reads the header and builds the decoded buffer.
        if( mFile == null  ) {
            uri = dataSpec.uri;
            if (uri == null)
                return 0;

            mFile = getFileStreamFromUri(uri);
            if (mFile == null)
                throw new CCustomDataSourceException(new FileNotFoundException(uri.toString()));
            try {
                // Offsets: skip 60, read 3 bytes to reach 63, then skip 1024 - 63 to land at 1024,
                // the first payload byte.
                mFile.skip(60);
                byte[] pingreenHeaderBytes = new byte[3];
                mFile.read(pingreenHeaderBytes, 0, 3);

                if ((95 == pingreenHeaderBytes[0]) && (95 == pingreenHeaderBytes[1]) && (95 == pingreenHeaderBytes[2])) {
                    decode_mode = MODE_3X_WITHOUT_HEADER;
                } else if ((65 == pingreenHeaderBytes[0]) && (107 == pingreenHeaderBytes[1]) && (66 == pingreenHeaderBytes[2])) {
                    decode_mode = MODE_3X_WITH_HEADER;
                }

                //Start the actual processing
                mFile.skip(1024 - 63);
                // Fills up to 102400 payload bytes; a shorter file leaves the buffer's tail as
                // zeros.
                mFile.read(decoded, 0, decodedLength);
            } catch (IOException e) {
                throw new CCustomDataSourceException(e);
            }

            // Both header modes append a mode-specific suffix to the package hash and hash again
            // with the client ID. When neither header pattern matches, only the package hash is
            // used.
            switch (decode_mode){
                case MODE_3X_WITHOUT_HEADER:
                    text = CHasher.GetMD5Hash(GartatixAppController.getInstance().getCurrentVideoFile().get_package()) + "ple3x";
                    text = CHasher.GetMD5Hash(text + MainActivity.HOVENCLIENTID);
                    break;
                case MODE_3X_WITH_HEADER:
                    text = CHasher.GetMD5Hash(GartatixAppController.getInstance().getCurrentVideoFile().get_package()) + "3xple";
                    text = CHasher.GetMD5Hash(text + MainActivity.HOVENCLIENTID);
                    break;

                default:
                    text = CHasher.GetMD5Hash(GartatixAppController.getInstance().getCurrentVideoFile().get_package());
            }

            // The key bytes are the character codes of the 32 hex digits, so a digit 'A' gives 65.
            byte[] key = new byte[32];
            for (int i = 0 ; i < 32; i++) {
                key[i] = (byte) text.charAt(i);
            }

            // XOR the first 100 blocks with the 32-byte key derived from the hash
            int blockCount = 100;
            // j runs continuously across blocks, so payload byte n is XORed with key[n % 32]. For
            // example, n = 1030 is block 1, i = 6, using key[6].
            for (int block = 0, j = 0 ;block < blockCount ;block++) {
                for(int i = 0 ;i < blockSize; i++){
                    if(32 == j)
                    {
                        j = 0;
                    }
                    decoded[(blockSize * block) + i] = (byte) (decoded[(blockSize * block) + i]^(key[j]));
                    j++;
                }
            }
            mDecodedStream = new ByteArrayInputStream(decoded);
        }

        try {
            transferInitializing(dataSpec);
            // Rewinds and then skips past the 1024-byte header plus the requested position,
            // keeping raw and decoded streams aligned on the same payload offset.
            mFile.getChannel().position(0);
            mFile.skip(1024 + dataSpec.position);
            // reset returns to the mark, which is 0 for a fresh ByteArrayInputStream.
            mDecodedStream.reset();
            mDecodedStream.skip(dataSpec.position);

            // With an unset length, the remaining size comes from available() on the
            // already-positioned file.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? mFile.available() : dataSpec.length;

        } catch (IOException e) {
            throw new CCustomDataSourceException(e);
        }

        if (bytesRemaining < 0) {
            return 0;
        }

        opened = true;


        return bytesRemaining;

    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws CCustomDataSourceException
    {

        // A zero-length request returns 0 even when no bytes remain.
        if (readLength == 0) {
            return 0;
        } else if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        int bytesRead = 0;
        try {
            // The cast is bounded by readLength, so it fits in an int.
            bytesRead = mFile.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
        } catch (IOException e) {
            throw new CCustomDataSourceException(e);
        }

        if (bytesRead > 0) {
            bytesRemaining -= bytesRead;
            bytesTransferred(bytesRead);
        }

        // The decoded bytes overwrite the same buffer region, so within the first 100 KiB the
        // caller gets XOR-decoded data. Beyond it, raw file bytes pass through unchanged.
        if (mDecodedStream.available() > 0) {
            mDecodedStream.read(buffer, offset, bytesRead);
        }

        return bytesRead;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        // Each exit path nulls mFile and fires transferEnded only if open had succeeded. The next
        // open therefore derives the key and decodes again.
        uri = null;
        try {
            if (mFile != null) {
                mFile.close();
            }
        } catch (IOException e) {
            mFile = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }catch (Throwable pe)
        {
            mFile = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
            // Non-IO failures are rethrown after cleanup; an IOException from closing is
            // swallowed.
            throw pe;
        }
        mFile = null;
        if (opened) {
            opened = false;
            transferEnded();
        }
    }

    /** Thrown when an IOException is encountered when reading from the underlying file. */
    public static class CCustomDataSourceException extends IOException {
        /**
         * Wraps I/O failures so they surface as this source's own IOException type.
         */
        CCustomDataSourceException(IOException cause) {
            super(cause);
        }
    }

}
