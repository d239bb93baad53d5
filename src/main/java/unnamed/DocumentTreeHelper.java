/*
 * Static pass-throughs to DocumentsContract that build a document URI, read a document ID, test
 * whether a URI names a document, and delete a document through a ContentResolver.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;

public abstract class DocumentTreeHelper {

    public static Uri buildDocumentUri(String authority, String documentId) {
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }

    /**
     * The FileNotFoundException from the provider call is passed on to the caller.
     */
    public static boolean deleteDocument(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        return DocumentsContract.deleteDocument(resolver, uri);
    }

    public static String getDocumentId(Uri documentUri) {
        return DocumentsContract.getDocumentId(documentUri);
    }

    public static boolean isDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }
}
