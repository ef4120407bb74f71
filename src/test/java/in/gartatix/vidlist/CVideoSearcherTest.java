/*
 * Tests CVideoSearcher on a folder served through the local documents provider stub. GetVideos
 * returns the scanned folders with the content files each kept, and GetLicenses returns the
 * licence files that were read. A second test feeds CLicenseFile.read licence text that does not
 * parse, and a file too short, and expects null each time.
 */
package in.gartatix.vidlist;

import in.gartatix.ContentFiles;
import in.gartatix.play.MainActivity;
import in.gartatix.stubs.LocalFolderDocumentsProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CVideoSearcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scanKeepsTheContentFilesAndLicencesOfAFolder() throws Exception {
        File dir = tmp.newFolder("lessons");
        byte[] page1 = {1, 2, 3, 4, 5};
        byte[] page2 = {9, 8, 7};
        // The files differ in key mode, header, media and pages. Those with no package, no media,
        // .mp7x with no pages, another extension, or a place in a subfolder are expected to be
        // dropped.
        ContentFiles.content(dir, "b video.mp7", "___", "package=P1\nguid=g1\ntitle=Beta", new byte[2000]);
        ContentFiles.content(dir, "a both.MP7", "AkB", "package=P1\nguid=g2\ntitle=Alpha", new byte[500], page1, page2);
        ContentFiles.content(dir, "pages.mp7x", "---", "package=P1\nguid=g3", new byte[0], page1);
        ContentFiles.quiz(dir, "quiz.mp7q", "package=P1\nguid=g4\ntitle=Quiz", "<ArrayOfCQuestionData/>");
        ContentFiles.content(dir, "no media.mp7", "---", "package=P1\nguid=g5", new byte[0]);
        ContentFiles.content(dir, "no pages.mp7x", "---", "package=P1\nguid=g6", new byte[100]);
        ContentFiles.content(dir, "other.mp4", "---", "package=P1\nguid=g7", new byte[100]);
        ContentFiles.content(dir, "bad.mp7", "---", "title=no package", new byte[100]);
        // Ten pipe-separated fields follow the e-mail; the upper-case extension SNKX is still
        // read.
        ContentFiles.licence(dir, "key.SNKX", "me@example.com", "C1|P1|1234|2030-01-31|#FF0000|90|1|0|1|0");
        ContentFiles.content(tmp.newFolder("lessons", "sub"), "deeper.mp7", "___", "package=P1\nguid=g8", new byte[100]);

        CVideoSearcher searcher = new CVideoSearcher(RuntimeEnvironment.getApplication());
        // The folder's tree URI comes from registering the stub provider.
        List<CFolder> folders = searcher.GetVideos(Collections.singleton(LocalFolderDocumentsProvider.register(dir)));

        assertEquals(1, folders.size());
        assertEquals("LESSONS", folders.get(0).get_name());
        List<String> kept = new ArrayList<>();
        for (CContentFile file : folders.get(0).get_files())
            kept.add(file.get_videoName() + (file.is_pdfOnly() ? " pages" : "") + (file.is_quiz() ? " quiz" : ""));
        // A file with media and pages is listed twice, as media and as pages; a file with no title
        // shows its base name.
        assertEquals(Arrays.asList("Alpha", "Alpha pages", "Beta", "pages pages", "Quiz quiz"), kept);
        assertTrue(MainActivity.showSubfoldersTip);

        // Index 1 is the pages entry of a both.MP7, yet it also reports the video.
        CContentFile both = folders.get(0).get_files().get(1);
        assertEquals(2, both.getCountOfPDFPages());
        assertArrayEquals(page1, both.getPDFPage(0));
        assertArrayEquals(page2, both.getPDFPage(1));
        assertTrue(both.containsVideo());

        assertEquals(1, searcher.GetLicenses().size());
        LicenseData licence = searcher.GetLicenses().get(0);
        assertEquals(Arrays.asList("me@example.com", "C1", "P1", "1234", "#FF0000"),
                Arrays.asList(licence.EMail, licence.ClientID, licence.PackageID, licence.PCIdentifier, licence.PopupTextColor));
        // Expiry is the date at local midnight, as SimpleDateFormat parses it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("2030-01-31"), licence.Expiry);
        assertEquals(90, licence.PlayQuota);
        // Fields 7 to 10, 1 0 1 0, give these four flags in this order.
        assertEquals(Arrays.asList(true, false, true, false),
                Arrays.asList(licence.ShowPopup, licence.ShowDaysLeft, licence.IsSystemTimerFast, licence.IsEvergreen));
    }

    @Test
    public void aLicenceThatDoesNotParseIsNull() throws Exception {
        // Each line breaks one rule: nine fields, 31 February, a four-digit colour, a word as
        // quota, a word as flag.
        String[] badFields = {"C1|P1|1234|2030-01-31|#FF0000|90|1|0|1", "C1|P1|1234|2030-02-31|#FF0000|90|1|0|1|0",
                "C1|P1|1234|2030-01-31|#FF00|90|1|0|1|0", "C1|P1|1234|2030-01-31|#FF0000|many|1|0|1|0",
                "C1|P1|1234|2030-01-31|#FF0000|90|yes|0|1|0"};
        for (String fields : badFields) {
            File file = ContentFiles.licence(tmp.getRoot(), "bad.snkx", "me@example.com", fields);
            assertNull(fields, CLicenseFile.read(file.toURI().toString(), file.length(), file.getName()));
        }
        File shortFile = ContentFiles.licence(tmp.getRoot(), "short.snkx", "", "");
        // A length of 149 for a licence with empty e-mail and fields must also give null.
        assertNull(CLicenseFile.read(shortFile.toURI().toString(), 149, shortFile.getName()));
    }
}
