package in.gartatix.exoGartatix;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

/**
 * Creates a fresh CCustomDataSource for each ExoPlayer request, attaching a transfer listener when
 * one is held.
 */
public final class CCustomDataSourceFactory implements DataSource.Factory {

    /**
     * The public constructor passes null, so no listener is attached through it.
     */
    private final TransferListener listener;

    public CCustomDataSourceFactory() {
        this(null);
    }

    private CCustomDataSourceFactory(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        CCustomDataSource dataSource = new CCustomDataSource();
        if (listener != null) {
            dataSource.addTransferListener(listener);
        }
        return dataSource;
    }
}
