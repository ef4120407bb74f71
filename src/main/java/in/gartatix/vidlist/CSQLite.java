/*
 * Keeps per-video watch statistics and locally stored license records for one app package in a
 * single SQLite file. A play first calls getWatchData, which creates or bumps the row for a guid
 * and package. savePlaySeconds and savePlayPos then record progress against that row.
 * getJSONForNewRecords collects rows with unreported watch seconds, and importAllRecords replaces
 * the whole video table with a supplied list while carrying over saved play positions. The license
 * table is written as a whole by updateLicenses and read back by getAllSubscriptions, which maps
 * its integer columns back to the booleans, numbers and strings of CSubscriptionResponse.
 */
package in.gartatix.vidlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CSQLite extends SQLiteOpenHelper {
    /**
     * Any change to this number makes onUpgrade or onDowngrade drop and rebuild both tables on
     * existing installs, which discards stored counts, play positions and licenses.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "mycfiles.db";
    private static final String TABLE_CFILES = "tblCFiles";
    private static final String TABLE_TBLLICENSEDATA = "tbllicensedata";

    // Columns for CFiles table
    private static final String COL_ID = "ID";
    /**
     * Most reads and writes find a video row by guid and package together; savePlayPos and
     * importAllRecords match on guid alone.
     */
    private static final String COL_GUID = "guid";
    private static final String COL_VIEWS = "views";
    private static final String COL_WATCHTIME = "watchTime";
    private static final String COL_LASTPLAYPOS = "lastPlayPos";
    private static final String COL_PACKAGE = "package";
    /**
     * These two ids are written only by importAllRecords and are not read anywhere in this class.
     */
    private static final String COL_IDATSERVER = "idAtServer";
    private static final String COL_IDFKSUBSCRIPTION = "idFKSubscription";
    private static final String COL_VIDEODURATIONSECONDS = "videoDurationSeconds";
    /**
     * newSecondsWatched and newViewCount count activity since the last import: importAllRecords
     * sets both to 0, savePlaySeconds and getWatchData raise them, and getJSONForNewRecords
     * reports rows whose newSecondsWatched is above 0.
     */
    private static final String COL_NEWSECONDSWATCHED = "newSecondsWatched";
    private static final String COL_NEWVIEWCOUNT = "newViewCount";
    /**
     * Written only by importAllRecords and read only by getWatchStatistics.
     */
    private static final String COL_VIEWBOOST = "viewBoost";
    private static final String COL_VIDEOTITLE = "videoTitle";

    //Columns for tbllicensedata table
    private static final String COL_TLD_PACKAGE   = "Package";
    private static final String COL_TLD_MESSAGE   = "Message";
    private static final String COL_TLD_PACKAGEPLAYQUOTA   = "PackagePlayQuota";
    private static final String COL_TLD_UNLIMITEDPLAYS   = "UnlimitedPlays";
    private static final String COL_TLD_PERVIDEOPLAYQUOTA   = "PerVideoPlayQuota";
    private static final String COL_TLD_SHOWPOPUP   = "ShowPopup";
    private static final String COL_TLD_POPUPTEXTCOLOR   = "PopupTextColor";
    private static final String COL_TLD_SYSTEMTIMERSPEED   = "SystemTimerSpeed";
    private static final String COL_TLD_SHOWDAYSLEFT   = "ShowDaysLeft";
    private static final String COL_TLD_PCCODE   = "PCCode";
    private static final String COL_TLD_CLIENTID   = "ClientID";
    private static final String COL_TLD_BINDTOPC   = "BindToPC";
    private static final String COL_TLD_VIEWERID   = "ViewerID";
    private static final String COL_TLD_PACKAGEEXPIRYDATE   = "PackageExpiryDate";
    private static final String COL_TLD_NEXTLOGON   = "NextLogon";
    private static final String COL_TLD_COMPANYNAME   = "CompanyName";
    private static final String COL_TLD_PLAYERNAME   = "PlayerName";
    private static final String COL_TLD_COPYRIGHTNOTICE   = "CopyrightNotice";
    private static final String COL_TLD_SYNCDATE   = "SyncDate";
    private static final String COL_TLD_POPUPTEXT   = "PopupText";
    private static final String COL_TLD_BITWISETAG   = "BitwiseTag";


    public CSQLite(Context context, String appPackageName) {
        // The package name is prefixed with no separator, so "com.x" gives the file
        // "com.xmycfiles.db", and each package gets a database of its own.
        super(context, appPackageName + DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is INTEGER PRIMARY KEY, so SQLite assigns it on every insert and no code here sets
        // it. The counter columns default to 0, so an insert that leaves them out starts them at
        // zero.
        String sql = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT)",
                TABLE_CFILES, COL_ID, COL_GUID, COL_VIEWS, COL_WATCHTIME, COL_LASTPLAYPOS, COL_PACKAGE, COL_IDATSERVER, COL_IDFKSUBSCRIPTION, COL_VIDEODURATIONSECONDS, COL_NEWSECONDSWATCHED, COL_NEWVIEWCOUNT, COL_VIEWBOOST, COL_VIDEOTITLE);
        db.execSQL(sql);
        // The DATETIME columns default to 0 and are read back with getLong. The flag columns hold
        // integers that getAllSubscriptions turns into booleans by testing for non-zero.
        sql = String.format("CREATE TABLE %s(%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0,  %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s TEXT, %s DATETIME  DEFAULT 0, %s DATETIME  DEFAULT 0,  %s TEXT, %s TEXT, %s TEXT, %s DATETIME DEFAULT 0, %s TEXT, %s INTEGER DEFAULT 0)",
                TABLE_TBLLICENSEDATA, COL_ID, COL_TLD_PACKAGE, COL_TLD_MESSAGE, COL_TLD_PACKAGEPLAYQUOTA, COL_TLD_UNLIMITEDPLAYS, COL_TLD_PERVIDEOPLAYQUOTA, COL_TLD_SHOWPOPUP, COL_TLD_POPUPTEXTCOLOR, COL_TLD_SYSTEMTIMERSPEED, COL_TLD_SHOWDAYSLEFT, COL_TLD_PCCODE, COL_TLD_CLIENTID, COL_TLD_BINDTOPC, COL_TLD_VIEWERID, COL_TLD_PACKAGEEXPIRYDATE, COL_TLD_NEXTLOGON, COL_TLD_COMPANYNAME, COL_TLD_PLAYERNAME, COL_TLD_COPYRIGHTNOTICE, COL_TLD_SYNCDATE, COL_TLD_POPUPTEXT, COL_TLD_BITWISETAG);
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped whatever the old and new versions are, so an upgrade keeps no
        // data and onCreate rebuilds the empty schema.
        String sql = String.format("DROP TABLE IF EXISTS %s", TABLE_CFILES);
        db.execSQL(sql);
        sql = String.format("DROP TABLE IF EXISTS %s", TABLE_TBLLICENSEDATA);
        db.execSQL(sql);

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade takes the same drop-and-recreate path, so a version change in either
        // direction wipes the database.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns this file's stats with the current play already counted: views and newViewCount come
     * back one higher than stored, and the same increment is written back. A first call for a guid
     * not yet stored under this package inserts a row with views 1 and newViewCount 1, which the
     * update below writes again unchanged.
     */
    public CWatchData getWatchData(String guid, String packageName, String title, int videoDurationSeconds) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The lookup is by guid and package, so a guid seen under another package gets a row and
        // counts of its own.
        Cursor cursor = db.query(TABLE_CFILES, new String[]{COL_ID, COL_VIEWS, COL_WATCHTIME, COL_LASTPLAYPOS, COL_NEWVIEWCOUNT, COL_VIDEODURATIONSECONDS}, String.format(Locale.ENGLISH, "%s = ? AND %s = ?", COL_GUID, COL_PACKAGE), new String[]{String.valueOf(guid), String.valueOf(packageName)}, null, null, null, null);     // Fetch views, watch time and play position for this file
        CWatchData data = new CWatchData();
        data.set_views(1);
        data.setNewViewCount(1);
        data.set_watchTime(0);
        data.set_lastPlayPos(0);
        data.set_guid(guid);
        data.set_package(packageName);
        data.set_title(title);
        data.setVideoDurationSeconds(videoDurationSeconds);
        // Stays 0 for a new row, so the duration check below writes any positive duration; for an
        // existing row it holds the stored value.
        int storedDuration = 0;
        // Only the first matching row is used. Stored views 4 and newViewCount 2 come back as 5
        // and 3, while watch time and play position are returned unchanged.
        if (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(COL_VIEWS);
            data.set_views(cursor.getInt(columnIndex) + 1);
            columnIndex = cursor.getColumnIndex(COL_NEWVIEWCOUNT);
            data.setNewViewCount(cursor.getInt(columnIndex) + 1);
            columnIndex = cursor.getColumnIndex(COL_WATCHTIME);
            data.set_watchTime(cursor.getInt(columnIndex));
            columnIndex = cursor.getColumnIndex(COL_LASTPLAYPOS);
            data.set_lastPlayPos(cursor.getInt(columnIndex));
            columnIndex = cursor.getColumnIndex(COL_VIDEODURATIONSECONDS);
            storedDuration = cursor.getInt(columnIndex);
        } else
        {
            // The insert already holds the starting counts of 1, so the update below leaves them
            // as they are.
            ContentValues values = new ContentValues();
            values.put(COL_GUID, data.get_guid());
            values.put(COL_VIEWS, data.get_views());
            values.put(COL_NEWVIEWCOUNT, data.getNewViewCount());
            values.put(COL_WATCHTIME, data.get_watchTime());
            values.put(COL_LASTPLAYPOS, data.get_lastPlayPos());
            values.put(COL_PACKAGE, data.get_package());
            values.put(COL_VIDEOTITLE, data.get_title());
            values.put(COL_VIDEODURATIONSECONDS, data.getVideoDurationSeconds());

            db.insert(TABLE_CFILES, null, values);
        }
        cursor.close();
        // The update writes the incremented counts back, so each call counts as one view.
        ContentValues values = new ContentValues();
        values.put(COL_VIEWS, data.get_views());
        values.put(COL_NEWVIEWCOUNT, data.getNewViewCount());
        // The stored duration only grows: with 120 stored, a duration of 90 is not written and 150
        // is.
        if(videoDurationSeconds > storedDuration)
            values.put(COL_VIDEODURATIONSECONDS, data.getVideoDurationSeconds());
        db.update(TABLE_CFILES, values, String.format(Locale.ENGLISH, "%s = ? AND %s = ?", COL_GUID, COL_PACKAGE), new String[]{String.valueOf(guid), String.valueOf(packageName)});
        return data;
    }

    /**
     * Returns the total views of every row in the package, carried in newViewCount, plus the
     * views, view boost, duration and watch time of this guid's row. If that row is missing, those
     * per-file fields stay as the constructor left them.
     */
    public CWatchData getWatchStatistics(String guid, String appPackage)
    {
        CWatchData data = new CWatchData();
        SQLiteDatabase db = this.getReadableDatabase();
        // An aggregate with no GROUP BY yields one row, so the sum is read from column 0 of that
        // row.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "SELECT SUM(%s) FROM %s WHERE %s = ? ", COL_VIEWS, TABLE_CFILES, COL_PACKAGE), new String[]{String.valueOf(appPackage)});
        if(cursor.moveToNext())
        {
            // The package total reuses the newViewCount field; callers must read it as a sum, not
            // as this file's unreported views.
            data.setNewViewCount(cursor.getInt(0));
            cursor.close();

            // The same cursor variable is reused after closing the sum cursor, so the close below
            // releases this second query.
            cursor = db.query(TABLE_CFILES, new String[]{COL_VIEWS, COL_VIEWBOOST, COL_VIDEODURATIONSECONDS, COL_WATCHTIME}, String.format(Locale.ENGLISH, "%s = ? AND %s = ?", COL_GUID, COL_PACKAGE), new String[]{String.valueOf(guid), String.valueOf(appPackage)}, null, null, null, null);
            if(cursor.moveToNext())
            {
                data.set_views(cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIEWS)));
                data.setViewBoost(cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIEWBOOST)));
                data.setVideoDurationSeconds(cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIDEODURATIONSECONDS)));
                data.set_watchTime(cursor.getInt(cursor.getColumnIndexOrThrow(COL_WATCHTIME)));
            }
            cursor.close();
            return data;
        }
        cursor.close();
        return null;
    }

    /**
     * The match is on guid only, so every row with this guid gets the position, under any package.
     */
    public void savePlayPos(int positionInSeconds, String guid) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(COL_LASTPLAYPOS, positionInSeconds);
        db.update(TABLE_CFILES, values, String.format(Locale.ENGLISH, "%s = ?", COL_GUID), new String[]{String.valueOf(guid)});
    }

    public void savePlaySeconds(int seconds, String guid, String package_)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Both totals grow by the same amount in one statement: watchTime 300 and
        // newSecondsWatched 40 with 20 seconds become 320 and 60. The int is formatted into the
        // SQL as digits, guid and package are bound, and no row changes if the pair is not stored.
        db.execSQL(String.format(Locale.ENGLISH, "UPDATE %s SET %s = %s + %d, %s = %s + %d WHERE (%s = ?) AND (%s = ?)", TABLE_CFILES, COL_WATCHTIME, COL_WATCHTIME, seconds, COL_NEWSECONDSWATCHED, COL_NEWSECONDSWATCHED, seconds, COL_GUID, COL_PACKAGE), new Object[]{String.valueOf(guid), String.valueOf(package_)});
    }

    /**
     * Reads every license row, in the order the query returns them, into a new response object
     * each; an empty table gives an empty list.
     */
    public List<CSubscriptionResponse> getAllSubscriptions()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TBLLICENSEDATA, new String[]{ COL_ID, COL_TLD_PACKAGE, COL_TLD_MESSAGE, COL_TLD_PACKAGEPLAYQUOTA, COL_TLD_UNLIMITEDPLAYS, COL_TLD_PERVIDEOPLAYQUOTA, COL_TLD_SHOWPOPUP, COL_TLD_POPUPTEXTCOLOR, COL_TLD_SYSTEMTIMERSPEED, COL_TLD_SHOWDAYSLEFT, COL_TLD_PCCODE, COL_TLD_CLIENTID, COL_TLD_BINDTOPC, COL_TLD_VIEWERID, COL_TLD_PACKAGEEXPIRYDATE, COL_TLD_NEXTLOGON, COL_TLD_COMPANYNAME, COL_TLD_PLAYERNAME, COL_TLD_COPYRIGHTNOTICE, COL_TLD_SYNCDATE, COL_TLD_POPUPTEXT, COL_TLD_BITWISETAG }, null, null, null, null, null);
        List<CSubscriptionResponse> subsList = new ArrayList<>();
        CSubscriptionResponse response;
        while(cursor.moveToNext())
        {
            response = new CSubscriptionResponse();
            response.id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID));
            response.setPackage(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_PACKAGE)));
            response.setMessage(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_MESSAGE)));
            response.setPackagePlayQuota(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_PACKAGEPLAYQUOTA)));
            // Flag columns become true for any non-zero value and false for 0.
            response.setUnlimitedPlays(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_UNLIMITEDPLAYS)) != 0);
            response.setPerVideoPlayQuota(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_PERVIDEOPLAYQUOTA)));
            response.setShowPopup(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_SHOWPOPUP)) != 0);
            response.setPopupTextColor(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_POPUPTEXTCOLOR)));
            response.setSystemTimerSpeed(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_SYSTEMTIMERSPEED)));
            response.setShowDaysLeft(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_SHOWDAYSLEFT)) != 0);
            response.setPCCode(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_PCCODE)));
            response.setClientID(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_CLIENTID)));
            response.setBindToPC(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_BINDTOPC)) != 0);
            response.setViewerID(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_VIEWERID)));
            // Dates are carried as the raw long stored in the column, with no conversion here.
            response.setPackageExpiryDate(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TLD_PACKAGEEXPIRYDATE)));
            response.setNextLogon(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TLD_NEXTLOGON)));
            response.setCompanyName(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_COMPANYNAME)));
            response.setPlayerName(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_PLAYERNAME)));
            response.setCopyrightNotice(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_COPYRIGHTNOTICE)));
            response.setSyncDate(cursor.getLong(cursor.getColumnIndexOrThrow(COL_TLD_SYNCDATE)));
            response.setPopupText(cursor.getString(cursor.getColumnIndexOrThrow(COL_TLD_POPUPTEXT)));
            response.setBitwiseTag(cursor.getInt(cursor.getColumnIndexOrThrow(COL_TLD_BITWISETAG)));
            subsList.add(response);
        }
        cursor.close();
        return subsList;
    }

    /**
     * Replaces the license table with the given list. The delete comes first, so a null or empty
     * list leaves the table empty.
     */
    public void updateLicenses(List<CSubscriptionResponse> subsList)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TBLLICENSEDATA, null, null);
        if(subsList != null)
        {
            for(CSubscriptionResponse response : subsList)
            {
                ContentValues values = new ContentValues();
                values.put(COL_TLD_PACKAGE, response.getPackage());
                values.put(COL_TLD_MESSAGE, response.getMessage());
                values.put(COL_TLD_PACKAGEPLAYQUOTA, response.getPackagePlayQuota());
                // Boolean values are stored as integers 1 and 0, which getAllSubscriptions reads
                // back through its non-zero test.
                values.put(COL_TLD_UNLIMITEDPLAYS, response.getUnlimitedPlays());
                values.put(COL_TLD_PERVIDEOPLAYQUOTA, response.getPerVideoPlayQuota());
                values.put(COL_TLD_SHOWPOPUP, response.getShowPopup());
                values.put(COL_TLD_POPUPTEXTCOLOR, response.getPopupTextColor());
                values.put(COL_TLD_SYSTEMTIMERSPEED, response.getSystemTimerSpeed());
                values.put(COL_TLD_SHOWDAYSLEFT, response.getShowDaysLeft());
                values.put(COL_TLD_PCCODE, response.getPCCode());
                values.put(COL_TLD_CLIENTID, response.getClientID());
                values.put(COL_TLD_BINDTOPC, response.getBindToPC());
                values.put(COL_TLD_VIEWERID, response.getViewerID());
                values.put(COL_TLD_PACKAGEEXPIRYDATE, response.getPackageExpiryDate());
                values.put(COL_TLD_NEXTLOGON, response.getNextLogon());
                values.put(COL_TLD_COMPANYNAME, response.getCompanyName());
                values.put(COL_TLD_PLAYERNAME, response.getPlayerName());
                values.put(COL_TLD_COPYRIGHTNOTICE, response.getCopyrightNotice());
                values.put(COL_TLD_SYNCDATE, response.getSyncDate());
                values.put(COL_TLD_POPUPTEXT, response.getPopupText());
                values.put(COL_TLD_BITWISETAG, response.getBitwiseTag());
                // ID is not put, so each inserted row gets a new id from SQLite rather than the
                // response's id.
                db.insert(TABLE_TBLLICENSEDATA, null, values);

            }

        }

    }

    /**
     * Builds a JSON array text by hand, one object per row with newSecondsWatched above 0; with no
     * such rows the result is "[]".
     */
    public String getJSONForNewRecords()
    {
        StringBuilder jsonBuilder = new StringBuilder("[");
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CFILES, new String[]{COL_GUID, COL_NEWSECONDSWATCHED, COL_VIDEODURATIONSECONDS, COL_NEWVIEWCOUNT, COL_VIDEOTITLE, COL_PACKAGE}, null, null, null, null, null);
        // A comma goes before every object but the first, so two rows give "[{...},{...}]" with no
        // trailing comma.
        boolean isFirstRec = true;
        while(cursor.moveToNext()) {
            int secondsWatched = cursor.getInt(cursor.getColumnIndexOrThrow(COL_NEWSECONDSWATCHED));
            // Rows with 0 unreported seconds are skipped even if their newViewCount is above 0.
            if(secondsWatched > 0) {
                if (!isFirstRec) {
                    jsonBuilder.append(",");
                }
                isFirstRec = false;
                // Guid, title and package are quoted with JSON's escapes, so a quote or backslash
                // in a title keeps the output valid JSON. A null string becomes the text null
                // inside quotes.
                jsonBuilder.append(String.format(Locale.ENGLISH, "{\"guid\":%s,\"newSecondsWatched\":%s,\"videoDurationSeconds\":%s,\"newViewCount\":%s,\"title\":%s,\"package\":%s}",
                        JSONObject.quote(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COL_GUID)))), secondsWatched, cursor.getInt(cursor.getColumnIndexOrThrow(COL_VIDEODURATIONSECONDS)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_NEWVIEWCOUNT)), JSONObject.quote(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COL_VIDEOTITLE)))),
                        JSONObject.quote(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COL_PACKAGE))))));
            }
        }
        cursor.close();
        jsonBuilder.append("]");
        return jsonBuilder.toString();
    }

    /**
     * Snapshot of each row's guid and play position, taken so importAllRecords can restore
     * positions after clearing the table.
     */
    private List<CWatchData> getPlayPosWatchDataRecords()
    {
        List<CWatchData> dataList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_CFILES, new String[]{COL_GUID, COL_LASTPLAYPOS}, null, null, null, null, null);
        while(cursor.moveToNext()) {
            CWatchData watchData = new CWatchData();
            watchData.set_guid(cursor.getString(cursor.getColumnIndexOrThrow(COL_GUID)));
            watchData.set_lastPlayPos(cursor.getInt(cursor.getColumnIndexOrThrow(COL_LASTPLAYPOS)));
            dataList.add(watchData);
        }
        cursor.close();
        return dataList;
    }

    //Replaces all local records with the given set, keeping the locally saved play positions
    public void importAllRecords(List<CWatchData> watchDataList)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The snapshot has to come before the delete, because the delete removes the positions it
        // keeps.
        List<CWatchData> playPositionsList = getPlayPosWatchDataRecords();
        db.delete(TABLE_CFILES, null, null);
        for(CWatchData data : watchDataList) {
            ContentValues values = new ContentValues();
            values.put(COL_GUID, data.get_guid());
            values.put(COL_VIEWS, data.get_views());
            values.put(COL_WATCHTIME, data.get_watchTime());
            values.put(COL_PACKAGE, data.get_package());
            values.put(COL_IDATSERVER, data.getIdAtServer());
            values.put(COL_IDFKSUBSCRIPTION, data.getIdFKSubscription());
            values.put(COL_VIDEODURATIONSECONDS, data.getVideoDurationSeconds());
            // Both new-activity counters start at 0, so imported rows are left out of
            // getJSONForNewRecords until new play is recorded.
            values.put(COL_NEWSECONDSWATCHED, 0);
            values.put(COL_NEWVIEWCOUNT, 0);
            values.put(COL_VIEWBOOST, data.getViewBoost());
            values.put(COL_VIDEOTITLE, data.get_title());
            // Positions are matched by guid alone, using the first match from any package. Without
            // a match, lastPlayPos takes its column default of 0.
            for(CWatchData playPositionData : playPositionsList)
            {
                if(playPositionData.get_guid().equals(data.get_guid()))
                {
                    values.put(COL_LASTPLAYPOS, playPositionData.get_lastPlayPos());
                    break;
                }
            }
            // Rows are inserted one at a time, each receiving a fresh ID.
            db.insert(TABLE_CFILES, null, values);
        }
    }
}
