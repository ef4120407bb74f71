/*
 * Stand-in for the system's documents provider and folder picker, which Robolectric does not have:
 * it serves a folder of this machine as a document tree, whose document ids are absolute paths.
 * Compiled for the tests and the start only.
 */
package in.gartatix.stubs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;

import static org.robolectric.Shadows.shadowOf;

public class LocalFolderDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "in.gartatix.stubs.localfolder";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE};

    /**
     * Registers the provider as the system would, and returns the tree URI of the folder.
     */
    public static Uri register(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(LocalFolderDocumentsProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath());
    }

    /**
     * Answers the folder picker that the activity started last with the folder, as the system
     * picker does when the user chooses it.
     */
    public static void answerFolderPicker(Activity activity, File folder) {
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivity();
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(register(folder))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // Lists no roots, where the system's provider lists one per storage volume.
        return new MatrixCursor(projection);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, new File(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        File[] children = new File(parentDocumentId).listFiles();
        if (children != null)
            for (File child : children)
                addRow(cursor, child);
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(parentDocumentId + File.separator);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // The mode is ignored: documents always open read-only, even for "w", which the system's
        // provider opens for writing.
        return ParcelFileDescriptor.open(new File(documentId), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static void addRow(MatrixCursor cursor, File file) {
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath())
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
    }
}
