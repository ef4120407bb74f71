/*
 * Scans a set of storage-access tree URIs once and caches the result. Among each folder's direct
 * children, files ending in .SNKX are parsed as licenses. Files with the video extension, or that
 * extension followed by X or Q, are parsed into CContentFile entries and grouped per folder into
 * CFolder objects, which are sorted by name. GetVideos builds the cache only while mVideoList is
 * null, and clearVideos resets it so the next GetVideos call rescans. getVideos never scans and
 * can return null. GetLicenses is filled only as a side effect of a GetVideos scan.
 */
package in.gartatix.vidlist;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import in.gartatix.play.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CVideoSearcher {
    private List<CFolder> mVideoList = null;
    private List<LicenseData> mLicenses = null;
    private Context mContext;

    public CVideoSearcher(Context c)
    {
        mContext = c;
    }

    public List<CFolder> getVideos() {
        return mVideoList;
    }
    public void clearVideos(){mVideoList = null;}

    /**
     * Once the cache exists, the folders argument is ignored and the earlier result is returned.
     */
    public List<CFolder> GetVideos(Set<Uri> folders) {
        if (mVideoList == null){
            mVideoList = new ArrayList<>();
            mLicenses = new ArrayList<>();
            processFolders(folders);

            // Folders are ordered by name, then each folder orders its own files.
            Collections.sort(mVideoList, (object1, object2) -> object1.get_name().compareTo(object2.get_name()));

            for (CFolder folder : mVideoList)
                folder.sortFiles();
        }
        return mVideoList;
    }

    public List<LicenseData> GetLicenses(){
        return mLicenses;
    }

    /**
     * Sets MainActivity.showSubfoldersTip to true on every scan. Only the top-level children of
     * each tree are examined, because directories fail the isFile check.
     */
    private void processFolders(Set<Uri> folders){
        MainActivity.showSubfoldersTip = true;
        for (Uri folder : folders){
            DocumentFile dir = DocumentFile.fromTreeUri(mContext, folder);
            if (dir == null)
                continue;


            DocumentFile[] files = dir.listFiles();
            List<CContentFile> containingFiles = new ArrayList<>();

            for (DocumentFile listedFile: files){
                if (listedFile.isFile()){
                    String fileName = listedFile.getName();
                    if (fileName != null){
                        // Uppercasing with Locale.ENGLISH makes the suffix checks case-insensitive
                        // and avoids locale-specific case mapping such as the Turkish dotted i.
                        fileName = fileName.toUpperCase(Locale.ENGLISH);
                        if (fileName.endsWith(".SNKX")){

                            // The original-case name is passed on, not the uppercased copy.
                            LicenseData license = CLicenseFile.read(listedFile.getUri().toString(), listedFile.length(), listedFile.getName());
                            if (license != null)
                                mLicenses.add(license);
                        }
                        else{
                            if (fileName.endsWith("." + MainActivity.VIDEXTENSION)
                                    || fileName.endsWith("." + MainActivity.VIDEXTENSION + "X")
                                    || fileName.endsWith("." + MainActivity.VIDEXTENSION + "Q")){
                                CContentFile content = new CContentFile();
                                if (content.ReadData(listedFile.getUri().toString(), listedFile.length(), listedFile.getName())){
                                    // Which files are kept depends on the suffix. A plain
                                    // extension is kept only if it contains video, and then also
                                    // gets a PDF-only copy if it holds a PDF. The X suffix is kept
                                    // only if it contains a PDF. The Q suffix is kept whenever
                                    // ReadData succeeds.
                                    if (fileName.endsWith("." + MainActivity.VIDEXTENSION)){
                                        if (content.containsVideo()){
                                            containingFiles.add(content);
                                            // A file holding both video and PDF adds a second,
                                            // PDF-only entry to the folder list.
                                            if (content.containsPDF()) //creating PDF-only fake-copy
                                                containingFiles.add(content.CreatePDFCopy());
                                        }
                                    }
                                    else if (fileName.endsWith("." + MainActivity.VIDEXTENSION + "X")){
                                        if (content.containsPDF()){
                                            containingFiles.add(content);
                                        }
                                    }
                                    else{
                                        containingFiles.add(content);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Folders with no accepted content are dropped, as are folders whose getName returns
            // null.
            if (containingFiles.size() > 0){
                String folderName = dir.getName();
                if (folderName != null){
                    folderName = folderName.toUpperCase(Locale.ENGLISH);
                    // Names shorter than three characters get a prefix, so a folder named "E"
                    // becomes "Disk E".
                    if (folderName.length() < 3)
                        folderName = "Disk " + folderName;
                    mVideoList.add(new CFolder(folderName,containingFiles));
                }
            }
        }
    }
}
