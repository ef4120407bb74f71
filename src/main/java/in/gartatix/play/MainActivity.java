/*
 * Lets the user pick content folders, lists the files found in them and opens a chosen file in the
 * viewer for its kind once a licence allows it. Each picked folder URI gets a persistable read
 * permission and is saved in the profile. On every start with saved folders, and after each new
 * pick, ScanTask runs the searcher off the main thread and hands the folders back to showFolders.
 * showFolders fills mRows and the list's texts in step, so a list position indexes mRows directly.
 * A tap on a file row goes to openFile, which looks for a matching licence, stores the file in the
 * app controller and starts the viewer.
 */
package in.gartatix.play;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import in.gartatix.app.GartatixAppController;
import in.gartatix.pdfdoc.ScreenSlidePagerActivity;
import in.gartatix.quizdoc.CMyQuizActivity;
import in.gartatix.vidlist.CContentFile;
import in.gartatix.vidlist.CFolder;
import in.gartatix.vidlist.CSQLite;
import in.gartatix.vidlist.CVideoSearcher;
import in.gartatix.vidlist.LicenseData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The launcher: keeps the content folders that the user adds, lists their files, and opens a file
 * once its licence is found.
 */
public class MainActivity extends Activity {
    /**
     * Compared in openFile with the ClientID of each licence; a licence for another client never
     * opens a file.
     */
    public static final String HOVENCLIENTID = BuildConfig.HOVENCLIENTID;
    /**
     * CContentFile adds "Q" or "X" to this extension to recognise quiz and page-only files by
     * their names.
     */
    public static final String VIDEXTENSION = BuildConfig.VIDEXTENSION;
    /**
     * Read and cleared by showFolders, so the toast shows once for each time the flag is set.
     */
    public static boolean showSubfoldersTip;

    private static final int REQUEST_FOLDER = 1;

    GartatixAppController mHac;
    CProfileManager mProfile;
    CVideoSearcher mSearcher;
    /**
     * Switches the main ViewFlipper between its screens; the tests see the file list as child 1,
     * the message as child 2 and the licence screen as child 4.
     */
    CViewFlipper mViewFlipper;
    TextView mLicenseText;
    ListView mFileList;
    // One row a folder (null) or a file, in the order that the list shows them.
    final List<CContentFile> mRows = new ArrayList<>();

    static String getCustomerPrefix() {
        return HOVENCLIENTID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mHac = GartatixAppController.getInstance();
        mHac.setSqlite(new CSQLite(this, getPackageName()));
        mProfile = new CProfileManager(this);
        mSearcher = new CVideoSearcher(this);
        mViewFlipper = new CViewFlipper(findViewById(R.id.vfMain), findViewById(R.id.tvStatus),
                findViewById(R.id.tvMessage), findViewById(R.id.tvKeyRequired));
        mLicenseText = findViewById(R.id.tvLicenseRequired);
        mFileList = findViewById(R.id.lvFiles);
        // Folder heading rows hold null in mRows, so tapping a heading does nothing.
        mFileList.setOnItemClickListener((parent, view, position, id) -> {
            CContentFile file = mRows.get(position);
            if (file != null)
                openFile(file);
        });
        findViewById(R.id.btnAddFolder).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_FOLDER));

        // With no saved folder there is nothing to scan, so only the prompt to add one is shown.
        if (mProfile.getAllUri().isEmpty())
            mViewFlipper.ShowMessage("Add a folder that holds your content files.");
        else
            scanFolders();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI leaves the saved folders unchanged.
        if (requestCode != REQUEST_FOLDER || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Uri folder = data.getData();
        // Without a persistable grant the saved URI could not be read at a later start, when the
        // next onCreate scans it again.
        getContentResolver().takePersistableUriPermission(folder, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mProfile.saveUri(folder);
        scanFolders();
    }

    /**
     * The wait screen stays up until ScanTask's onPostExecute calls showFolders.
     */
    void scanFolders() {
        mViewFlipper.ShowPleaseWait("Searching for content files...");
        new ScanTask(this).execute();
    }

    void showFolders(List<CFolder> folders) {
        // mRows and names must grow together: a folder adds null plus its name, each file adds
        // itself plus its indented title. For example, a folder "COURSE" holding "One" and a quiz
        // "Two" gives rows null, One, Two and texts "COURSE", "    One", "    Two (quiz)".
        mRows.clear();
        List<String> names = new ArrayList<>();
        for (CFolder folder : folders) {
            mRows.add(null);
            names.add(folder.get_name());
            for (CContentFile file : folder.get_files()) {
                mRows.add(file);
                names.add("    " + file.get_videoName() + (file.is_quiz() ? " (quiz)" : file.is_pdfOnly() ? " (pages)" : ""));
            }
        }
        if (folders.isEmpty()) {
            mViewFlipper.ShowMessage("No content files were found in the added folders.");
        } else {
            mFileList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            mViewFlipper.ShowFileBrowser();
        }
        // Runs after either screen is chosen, so the tip also shows when nothing was found.
        if (showSubfoldersTip) {
            showSubfoldersTip = false;
            Toast.makeText(this, "Subfolders are not searched.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a file of the free package, or one with a licence for this client, this device and
     * this day; otherwise shows the device code that a licence is asked for with.
     */
    void openFile(CContentFile file) {
        // A licence must name this device's code in PCIdentifier; the same code is shown to the
        // user when no licence matches.
        String deviceCode = mProfile.get4DigitPCCode();
        LicenseData match = null;
        for (LicenseData license : mSearcher.GetLicenses()) {
            // All four must hold: same package, this client, this device, and either evergreen or
            // an expiry later than now. The first licence that passes is used.
            if (license.PackageID.equals(file.get_package()) && HOVENCLIENTID.equals(license.ClientID)
                    && deviceCode.equals(license.PCIdentifier)
                    && (license.IsEvergreen || license.Expiry.after(new Date()))) {
                match = license;
                break;
            }
        }
        // The free package opens without a licence; any other package stops here and the licence
        // screen shows the device code.
        if (match == null && !LicenseData.FREEPACKAGEID.equals(file.get_package())) {
            mLicenseText.setText("A licence is needed to open " + file.get_videoName()
                    + ".\n\nYour device code: " + deviceCode);
            mViewFlipper.ShowLicenseRequired();
            return;
        }
        // A free file still takes a licence's popup, quota and expiry values when one matches.
        if (match != null)
            file.applyLicense(match);
        mHac.setCurrentVideoFile(file);
        // The quiz flag is checked before the page-only flag; a file with neither opens in the
        // video viewer.
        Class<?> viewer = file.is_quiz() ? CMyQuizActivity.class
                : file.is_pdfOnly() ? ScreenSlidePagerActivity.class : VideoViewActivity2.class;
        startActivity(new Intent(this, viewer));
    }

    @Override
    public void onBackPressed() {
        // From the licence screen, Back returns to the file list instead of leaving the activity.
        if (mViewFlipper.IsViewKeyRequiredOpen())
            mViewFlipper.ShowFileBrowser();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is only being recreated, for example after a
        // rotation, so the controller's state is kept then.
        if (isFinishing())
            mHac.cleanOff();
    }

    /**
     * Static, holding only a weak reference, so a pending scan does not keep a closed activity
     * alive.
     */
    private static class ScanTask extends AsyncTask<Void, Void, List<CFolder>> {
        private WeakReference<MainActivity> activityRef;
        private CVideoSearcher searcher;
        private Set<Uri> folders;

        ScanTask(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
            searcher = activity.mSearcher;
            // The folder set is read here on the main thread, so the scan uses the folders saved
            // when it was started.
            folders = activity.mProfile.getAllUri();
        }

        @Override
        protected List<CFolder> doInBackground(Void... nothing) {
            // Clears the searcher's earlier results first, so a rescan lists each file once.
            searcher.clearVideos();
            return searcher.GetVideos(folders);
        }

        @Override
        protected void onPostExecute(List<CFolder> result) {
            MainActivity activity = activityRef.get();
            // A result that arrives after the activity has gone or is finishing is dropped.
            if (activity != null && !activity.isFinishing())
                activity.showFolders(result);
        }
    }
}
