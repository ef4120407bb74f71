/*
 * Tests CSQLite's watch records and licence rows on a database opened for the play package.
 * getWatchData reads a guid and package pair and counts a view, creating the row at one view.
 * savePlayPos and savePlaySeconds update rows, and getWatchStatistics reads without counting. The
 * tests also check that updateLicenses replaces earlier rows, that the JSON of new records lists
 * only rows with new seconds, and that importAllRecords replaces rows but keeps saved positions.
 */
package in.gartatix.vidlist;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CSQLiteTest {
    private CSQLite sqlite;

    @Before
    public void open() {
        sqlite = new CSQLite(RuntimeEnvironment.getApplication(), "in.gartatix.play");
    }

    @Test
    public void watchRecordsCountViewsAndChangeOnlyTheirOwnRows() {
        assertEquals(1, sqlite.getWatchData("g1", "P1", "One", 120).get_views());
        // A second read counts a second view. Its smaller duration, 90, leaves 120 stored, while
        // the larger 150 below replaces it.
        CWatchData again = sqlite.getWatchData("g1", "P1", "One", 90);
        assertEquals(2, again.get_views());
        assertEquals(2, again.getNewViewCount());
        assertEquals(120, sqlite.getWatchStatistics("g1", "P1").getVideoDurationSeconds());
        sqlite.getWatchData("g1", "P1", "One", 150);
        assertEquals(150, sqlite.getWatchStatistics("g1", "P1").getVideoDurationSeconds());
        sqlite.getWatchData("g2", "P1", "Two", 60);
        sqlite.getWatchData("g3", "P2", "Three", 60);

        // savePlayPos takes only the guid, and savePlaySeconds also takes the package. The 7
        // seconds for g1 under P2 land on no row, since that row is made only further down, where
        // it ends at 7, not 14.
        sqlite.savePlayPos(45_000, "g1");
        sqlite.savePlaySeconds(30, "g1", "P1");
        sqlite.savePlaySeconds(7, "g1", "P2");
        CWatchData one = sqlite.getWatchData("g1", "P1", "One", 0);
        assertEquals(45_000, one.get_lastPlayPos());
        assertEquals(30, one.get_watchTime());
        CWatchData two = sqlite.getWatchData("g2", "P1", "Two", 0);
        assertEquals(0, two.get_lastPlayPos());
        assertEquals(0, two.get_watchTime());

        CWatchData stats = sqlite.getWatchStatistics("g1", "P1");
        // The new view count, 6, and the views, 4, differ here, so the two counts are kept apart.
        assertEquals(4 + 2, stats.getNewViewCount());
        assertEquals(4, stats.get_views());
        assertEquals(30, stats.get_watchTime());
        // An unknown package yields a record of zeros, not null.
        CWatchData unknown = sqlite.getWatchStatistics("g1", "NONE");
        assertEquals(0, unknown.getNewViewCount());
        assertEquals(0, unknown.get_views());

        // The same file played under a second package gets its own row and seconds.
        sqlite.getWatchData("g1", "P2", "One", 120);
        sqlite.savePlaySeconds(7, "g1", "P2");
        assertEquals(7, sqlite.getWatchStatistics("g1", "P2").get_watchTime());
        assertEquals(4, sqlite.getWatchStatistics("g1", "P1").get_views());
    }

    /**
     * Popup, days left and PC binding follow popup and unlimited plays is its opposite, so the two
     * test rows differ in each of these flags as well as in their texts.
     */
    private static CSubscriptionResponse subscription(String pkg, boolean popup) {
        CSubscriptionResponse response = new CSubscriptionResponse();
        response.setPackage(pkg);
        response.setMessage("message " + pkg);
        response.setPackagePlayQuota(5);
        response.setUnlimitedPlays(!popup);
        response.setShowPopup(popup);
        response.setPopupTextColor(0xFF00FF00);
        response.setShowDaysLeft(popup);
        response.setBindToPC(popup);
        response.setPCCode("1234");
        response.setClientID("C1");
        response.setPackageExpiryDate(1_900_000_000_000L);
        response.setPopupText("popup " + pkg);
        response.setBitwiseTag(3);
        return response;
    }

    @Test
    public void licenceRowsComeBackAsTheyWereStoredAndReplaceTheOldOnes() {
        // The OLD row must be gone after the second update, leaving only the two new rows.
        sqlite.updateLicenses(Collections.singletonList(subscription("OLD", true)));
        List<CSubscriptionResponse> stored = Arrays.asList(subscription("P1", true), subscription("P2", false));
        sqlite.updateLicenses(stored);

        List<CSubscriptionResponse> read = sqlite.getAllSubscriptions();
        assertEquals(2, read.size());
        for (int i = 0; i < 2; i++) {
            CSubscriptionResponse response = read.get(i);
            // Read rows carry an id that the stored objects lack; zeroing it lets toString compare
            // the rest.
            response.id = 0;
            assertEquals(stored.get(i).toString(), response.toString());
            assertEquals(stored.get(i).getUnlimitedPlays(), response.getUnlimitedPlays());
            assertEquals(stored.get(i).getPopupText(), response.getPopupText());
            assertEquals(3, response.getBitwiseTag());
        }
    }

    @Test
    public void theJsonOfNewRecordsListsOnlyRowsWithNewSecondsAndStaysValid() throws Exception {
        // A title with quotes and a backslash must come back intact from the JSON.
        sqlite.getWatchData("g1", "P1", "Say \"hi\" \\ bye", 120);
        sqlite.getWatchData("g2", "P1", "Unwatched", 60);
        sqlite.savePlaySeconds(25, "g1", "P1");

        JSONArray records = new JSONArray(sqlite.getJSONForNewRecords());
        // g2 was viewed but has no saved seconds, so only g1 is listed.
        assertEquals(1, records.length());
        JSONObject record = records.getJSONObject(0);
        assertEquals("g1", record.getString("guid"));
        assertEquals("Say \"hi\" \\ bye", record.getString("title"));
        assertEquals("P1", record.getString("package"));
        assertEquals(25, record.getInt("newSecondsWatched"));
        assertEquals(120, record.getInt("videoDurationSeconds"));
        assertEquals(1, record.getInt("newViewCount"));
    }

    private static CWatchData imported(String guid, int views) {
        CWatchData data = new CWatchData();
        data.set_guid(guid);
        data.set_package("P1");
        data.set_title("Title " + guid);
        data.set_views(views);
        data.set_watchTime(100);
        data.setVideoDurationSeconds(300);
        return data;
    }

    @Test
    public void importReplacesTheRowsAndKeepsTheSavedPositions() throws Exception {
        sqlite.getWatchData("g1", "P1", "One", 120);
        sqlite.getWatchData("gone", "P1", "Gone", 120);
        sqlite.savePlayPos(50_000, "g1");
        sqlite.savePlaySeconds(20, "gone", "P1");

        // The import brings g1 and g2; gone, not among them, must lose its row, and nothing is
        // left to send.
        List<CWatchData> records = new ArrayList<>(Arrays.asList(imported("g1", 7), imported("g2", 3)));
        sqlite.importAllRecords(records);

        assertEquals("[]", sqlite.getJSONForNewRecords());
        // After import the new view count of g1 is 10, the two imported view counts together.
        assertEquals(7 + 3, sqlite.getWatchStatistics("g1", "P1").getNewViewCount());
        assertEquals(0, sqlite.getWatchStatistics("gone", "P1").get_views());
        CWatchData one = sqlite.getWatchData("g1", "P1", "One", 0);
        // Reading g1 adds one view to the imported 7, and the position saved before the import,
        // 50000, survives.
        assertEquals(8, one.get_views());
        assertEquals(100, one.get_watchTime());
        assertEquals(50_000, one.get_lastPlayPos());
        assertEquals(0, sqlite.getWatchData("g2", "P1", "Two", 0).get_lastPlayPos());
    }
}
