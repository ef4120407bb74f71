/*
 * Checks that the app controller builds the media source the current file calls for: HLS for a
 * live URL, progressive playback with a plain data source for a web URL, and the custom data
 * source for the file's own bytes.
 */
package in.gartatix.app;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import in.gartatix.ContentFiles;
import in.gartatix.exoGartatix.CCustomDataSourceFactory;
import in.gartatix.vidlist.CContentFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GartatixAppControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a content file with no media bytes, makes it current and checks that the source plays
     * the file's absolute path. Each call overwrites the same v.mp7.
     */
    private MediaSource sourceFor(String header) throws Exception {
        File file = ContentFiles.content(tmp.getRoot(), "v.mp7", "___", header, new byte[0]);
        CContentFile content = ContentFiles.current(file);
        MediaSource source = GartatixAppController.getInstance().getMediaSource();
        assertEquals(content.get_absolutePath(), source.getMediaItem().playbackProperties.uri.toString());
        return source;
    }

    /**
     * Reads a private field by reflection, since MediaSource offers no getter for the data source
     * factory.
     */
    private static Object dataSourceFactory(MediaSource source) {
        return ReflectionHelpers.getField(source, "dataSourceFactory");
    }

    @Test
    public void theMediaSourceFollowsTheKindOfFile() throws Exception {
        MediaSource live = sourceFor("package=P1\nguid=g1\nlive=http://localhost/live.m3u8");
        assertTrue(live instanceof HlsMediaSource);

        MediaSource web = sourceFor("package=P1\nguid=g1\nyt=http://localhost/video.mp4");
        assertTrue(web instanceof ProgressiveMediaSource);
        assertTrue(dataSourceFactory(web) instanceof DefaultDataSourceFactory);

        // With neither live nor yt in the header, the absolute path is the file's own URI, which
        // File.toURI gives as file:.
        MediaSource own = sourceFor("package=P1\nguid=g1");
        assertTrue(own instanceof ProgressiveMediaSource);
        assertTrue(dataSourceFactory(own) instanceof CCustomDataSourceFactory);
        assertTrue(own.getMediaItem().playbackProperties.uri.toString().startsWith("file:"));
    }
}
