// Stand-in for Android's external-storage documents provider (authority com.android.externalstorage.documents),
// which is part of the system and which Robolectric lacks. It serves the device's shared storage with document ids
// "primary:<path relative to the storage root>", and only what DocumentFile and DocumentsContract call on them:
// a document and its children queried, a file or folder created, a document deleted, opened for read or write,
// and the check that a document lies inside the tree it is reached through. The host registers it, as Android
// registers its own. It answers the old 5-argument query itself, since that is the one Robolectric calls.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

public class ExternalStorageProvider extends ContentProvider {
    private static final String ROOT_ID = "primary";
    private static final String[] DEFAULT_PROJECTION = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        // Only the primary root is served here; Android's provider also serves other mounted
        // volumes.
        if (!documentId.startsWith(ROOT_ID + ":")) {
            throw new FileNotFoundException("No root for " + documentId);
        }
        String relative = documentId.substring(ROOT_ID.length() + 1);
        File root = Environment.getExternalStorageDirectory();
        return relative.isEmpty() ? root : new File(root, relative);
    }

    private static String documentIdOf(File file) {
        String root = Environment.getExternalStorageDirectory().getPath();
        String path = file.getPath();
        return ROOT_ID + ":" + (path.equals(root) ? "" : path.substring(root.length() + 1));
    }

    /** The child check: a document is inside a tree when its id is the tree's or lies under it. */
    private static boolean isChildDocument(String parentId, String documentId) {
        return documentId.equals(parentId) || documentId.startsWith(parentId.endsWith(":") ? parentId : parentId + "/");
    }

    /** The document a URI names; one reached through a tree must lie inside that tree. */
    private static String documentIdOf(Uri uri) {
        String documentId = uri.getPathSegments().contains("document")
                ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
        if (DocumentsContract.isTreeUri(uri) && !isChildDocument(DocumentsContract.getTreeDocumentId(uri), documentId)) {
            throw new SecurityException("Document " + documentId + " is not a descendant of " + uri);
        }
        return documentId;
    }

    private static String mimeTypeOf(File file) {
        if (file.isDirectory()) {
            return Document.MIME_TYPE_DIR;
        }
        String name = file.getName();
        String type = name.contains(".")
                ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase())
                : null;
        return type != null ? type : "application/octet-stream";
    }

    private static void addRow(MatrixCursor cursor, String[] projection, File file) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case Document.COLUMN_DOCUMENT_ID: row[i] = documentIdOf(file); break;
                case Document.COLUMN_MIME_TYPE: row[i] = mimeTypeOf(file); break;
                case Document.COLUMN_DISPLAY_NAME: row[i] = file.getName(); break;
                case Document.COLUMN_LAST_MODIFIED: row[i] = file.lastModified(); break;
                case Document.COLUMN_SIZE: row[i] = file.isDirectory() ? null : file.length(); break;
                case Document.COLUMN_FLAGS:
                    // Every document gets delete and write, and every folder create, whatever the
                    // file allows; Android's provider grants these by the file's writability.
                    row[i] = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_WRITE
                            | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
                    break;
                default: row[i] = null;
            }
        }
        cursor.addRow(row);
    }

    /** A document's row, or its children's rows for a children URI; none for a missing document. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : DEFAULT_PROJECTION;
        MatrixCursor cursor = new MatrixCursor(columns);
        try {
            boolean children = "children".equals(uri.getLastPathSegment());
            File file = fileOf(documentIdOf(uri));
            if (children) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        addRow(cursor, columns, child);
                    }
                }
            } else if (file.exists()) {
                addRow(cursor, columns, file);
            }
        } catch (FileNotFoundException e) {
            // an unknown root holds nothing
        }
        return cursor;
    }

    /** Creates and deletes documents, as DocumentsContract asks through call. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        try {
            Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
            String documentId = documentIdOf(uri);
            Bundle out = new Bundle();
            switch (method) {
                case DocumentsContract.METHOD_CREATE_DOCUMENT:
                    File created = create(fileOf(documentId), extras.getString(Document.COLUMN_MIME_TYPE),
                            extras.getString(Document.COLUMN_DISPLAY_NAME));
                    Uri createdUri = DocumentsContract.isTreeUri(uri)
                            ? DocumentsContract.buildDocumentUriUsingTree(uri, documentIdOf(created))
                            : DocumentsContract.buildDocumentUri(uri.getAuthority(), documentIdOf(created));
                    out.putParcelable(DocumentsContract.EXTRA_URI, createdUri);
                    return out;
                case DocumentsContract.METHOD_DELETE_DOCUMENT:
                    if (!delete(fileOf(documentId))) {
                        throw new IllegalStateException("Failed to delete " + documentId);
                    }
                    return out;
                default:
                    return super.call(method, arg, extras);
            }
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new file or folder in parent; a taken name gets " (1)", " (2)"…, and a file its type's extension. */
    private static File create(File parent, String mimeType, String displayName) throws FileNotFoundException {
        boolean directory = Document.MIME_TYPE_DIR.equals(mimeType);
        String extension = directory ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        String suffix = extension != null && !displayName.endsWith("." + extension) ? "." + extension : "";
        File file = new File(parent, displayName + suffix);
        // The number goes after the whole name, so "a.txt" given with its extension becomes "a.txt
        // (1)"; Android's provider gives "a (1).txt".
        for (int i = 1; file.exists(); i++) {
            file = new File(parent, displayName + " (" + i + ")" + suffix);
        }
        boolean made;
        try {
            made = directory ? file.mkdir() : file.createNewFile();
        } catch (java.io.IOException e) {
            made = false;
        }
        if (!made) {
            throw new FileNotFoundException("Failed to create " + file);
        }
        return file;
    }

    private static boolean delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        return file.delete();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(documentIdOf(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        try {
            return mimeTypeOf(fileOf(documentIdOf(uri)));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Insert not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Delete not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Update not supported");
    }
}
