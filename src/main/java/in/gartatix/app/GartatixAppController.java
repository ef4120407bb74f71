/*
 * Acts as the process-wide application object, which other classes reach through getInstance once
 * onCreate has stored it. At start-up it builds a default HTTP-style data source factory, a custom
 * file factory and a stopwatch, and it creates and starts a timer. setCurrentVideoFile records the
 * chosen file and builds the MediaSource the player later fetches with getMediaSource. The custom
 * data source reads the current file's package through this object, so setCurrentVideoFile must
 * run before that source is opened.
 */
package in.gartatix.app;

import android.app.Application;
import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import in.gartatix.exoGartatix.CCustomDataSourceFactory;
import in.gartatix.play.CCustomTimer;
import in.gartatix.play.StopWatch;
import in.gartatix.quizdoc.CQuestionData;
import in.gartatix.vidlist.CContentFile;
import in.gartatix.vidlist.CSQLite;

import java.util.ArrayList;

public class GartatixAppController extends Application
{
    /**
     * Set only in onCreate, so getInstance returns null before the Application is created.
     */
    private static GartatixAppController _appCtrl;
    /**
     * Serves HLS streams and files flagged get_openAsYT.
     */
    DataSource.Factory defdataSourceFactory;
    /**
     * Serves the remaining progressive files through CCustomDataSource.
     */
    CCustomDataSourceFactory dataSourceFactory;
    MediaSource mediaSource;
    CContentFile currentVideoFile;
    CSQLite sqlite;
    /**
     * Started in onCreate and stopped by cleanOff.
     */
    CCustomTimer timer;

    ArrayList <CQuestionData> allQuestions;

    public static GartatixAppController getInstance()
    {
        return _appCtrl;
    }

    StopWatch mStopWatch;

    @Override
    public void onCreate()
    {
        super.onCreate();
        _appCtrl = this;
        defdataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36"));
        dataSourceFactory = new CCustomDataSourceFactory();
        timer = new CCustomTimer();
        mStopWatch = new StopWatch();
        timer.start();
    }

    /**
     * Releases the database handle if one was set and stops the timer; both checks tolerate a
     * never-set field.
     */
    public void    cleanOff()
    {
        if(sqlite != null) sqlite.close();
        if(timer != null) timer.stop();
    }



    public CContentFile getCurrentVideoFile() { return currentVideoFile; }

    //factory manufacture the objects that manufacture the data
    public void setCurrentVideoFile(CContentFile currentVideoFile)
    {
        this.currentVideoFile = currentVideoFile;
        // Live files get an HLS source over the default factory. Other files get a progressive
        // source, using the default factory when get_openAsYT is true and the custom factory
        // otherwise.
        if(currentVideoFile.get_openAsLive())
            mediaSource = new HlsMediaSource.Factory(defdataSourceFactory).createMediaSource(Uri.parse(currentVideoFile.get_absolutePath()));
        else {
            mediaSource = new ProgressiveMediaSource.Factory(currentVideoFile.get_openAsYT() ? defdataSourceFactory : dataSourceFactory)
                    .createMediaSource(Uri.parse(currentVideoFile.get_absolutePath()));
        }
    }

    public  CSQLite getSqlite() {
        return sqlite;
    }

    public  void setSqlite(CSQLite sqlite) {
        this.sqlite = sqlite;
    }

    public MediaSource getMediaSource() { return mediaSource; }

    public CCustomTimer getTimer()
    {
        return timer;
    }

    public StopWatch getStopWatch()
    {
        return mStopWatch;
    }

    public ArrayList <CQuestionData> getAllQuestions() {
        return allQuestions;
    }

    public void setAllQuestions(ArrayList <CQuestionData> allQuestions) {
        this.allQuestions = allQuestions;
    }
}
