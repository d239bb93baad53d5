package unnamed;

import android.content.Context;
import android.net.Uri;

/**
 * A document in a folder the user picked through the document tree picker: the backup file that
 * WidgetUtils.findBackupFile finds or creates. Streams are opened on uri through the context's
 * ContentResolver.
 */
public final class DocumentEntry {
    public final Context context;
    public final Uri uri;
    public final byte kind;

    /**
     * Only keeps the context for later stream opening; nothing is opened at construction.
     */
    public DocumentEntry(Context context, Uri uri, byte kind) {
        this.context = context;
        this.uri = uri;
        this.kind = kind;
    }
}
