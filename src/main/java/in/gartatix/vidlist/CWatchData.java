/*
 * Mutable holder for one video's viewing record: identifiers, package and title, view and
 * watch-time counters, last play position, server-side ids, duration, view boost and pending new
 * counts. Several getters are package-private while their setters are public, so only code in this
 * package reads those values. toString lists every field for logging. The static
 * EMailToUnderscoredSafe helper turns text into an uppercase identifier made of letters, digits
 * and underscores.
 */
package in.gartatix.vidlist;

import java.util.Locale;

public class CWatchData {
    private String _guid;
    private String _package;
    private String _title;
    private int _views;
    private int _watchTime;
    private int _lastPlayPos;
    private int idAtServer;
    private int idFKSubscription;
    private int videoDurationSeconds;
    private int viewBoost;
    private int newViewCount;
    private int newSecondsWatched;

    /**
     * Formatting with Locale.ENGLISH keeps the %d numbers in ASCII digits whatever the device
     * locale.
     */
    public String toString(){
        return String.format(Locale.ENGLISH,"Guid = %s, Pack = %s, Title = %s, Views = %d, WatchTime = %d, lastPlayPos = %d, idAtServer = %d, idFKSubscription = %d, newSecondsWatched = %d, newViewCount = %d, viewBoost = %d, videoDurationSeconds = %d"
                , _guid, _package, _title, _views, _watchTime, _lastPlayPos, idAtServer, idFKSubscription, newSecondsWatched, newViewCount, viewBoost, videoDurationSeconds);
    }

    String get_guid() {
        return _guid;
    }

    public void set_guid(String _guid) {
        this._guid = _guid;
    }

    public int get_views() {
        return _views;
    }

    public void set_views(int _views) {
        this._views = _views;
    }

    public int get_watchTime() {
        return _watchTime;
    }

    public void set_watchTime(int _watchTime) {
        this._watchTime = _watchTime;
    }

    public int get_lastPlayPos() {
        return _lastPlayPos;
    }

    void set_lastPlayPos(int _lastPlayPos) {
        this._lastPlayPos = _lastPlayPos;
    }

    public static String EMailToUnderscoredSafe(String text){
        StringBuilder safe = new StringBuilder();
        for (int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c))
                safe.append(c);
            else
                safe.append('_');
        }
        return safe.toString().toUpperCase(Locale.ENGLISH);
    }

    int getIdAtServer() {
        return idAtServer;
    }

    public void setIdAtServer(int idAtServer) {
        this.idAtServer = idAtServer;
    }

    int getIdFKSubscription() {
        return idFKSubscription;
    }

    public void setIdFKSubscription(int idFKSubscription) {
        this.idFKSubscription = idFKSubscription;
    }

    public int getVideoDurationSeconds() {
        return videoDurationSeconds;
    }

    public void setVideoDurationSeconds(int videoDurationSeconds) {
        this.videoDurationSeconds = videoDurationSeconds;
    }

    public void setNewSecondsWatched(int newSecondsWatched) {
        this.newSecondsWatched = newSecondsWatched;
    }

    public int getNewViewCount() {
        return newViewCount;
    }

    public void setNewViewCount(int newViewCount) {
        this.newViewCount = newViewCount;
    }

    public int getViewBoost() {
        return viewBoost;
    }

    public void setViewBoost(int viewBoost) {
        this.viewBoost = viewBoost;
    }

    String get_package() {
        return _package;
    }

    public void set_package(String _package) {
        this._package = _package;
    }

    String get_title() {
        return _title;
    }

    public void set_title(String _title) {
        this._title = _title;
    }




}
