/*
 * Copies the content behind an attachment's URI into a temporary file in the app cache directory
 * on a background thread, then hands the same Attachment object back with its state set.
 * onStartLoading delivers an attachment that is already COMPLETE right away. It triggers a load
 * only for one still at METADATA or after a content change. loadInBackground then runs
 * loadAttachment, which changes the shared Attachment in place.
 */
package com.melletix.k9.activity.attachment;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.melletix.k9.K9;
import com.melletix.k9.activity.misc.Attachment;
import com.melletix.k9.activity.misc.Attachment.LoadingState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AttachmentLoader extends AsyncTaskLoader<Attachment> {
    /**
     * Shared with the caller: loadAttachment writes filename and state into this object rather
     * than building a new one.
     */
    private final Attachment attachment;

    @Override
    public Attachment loadInBackground() {
        return loadAttachment();
    }

    public AttachmentLoader(Context context, Attachment attachment) {
        super(context);
        this.attachment = attachment;
    }

    @Override
    protected void onStartLoading() {
        if (attachment.state == LoadingState.COMPLETE) {
            deliverResult(attachment);
        }

        // A COMPLETE attachment is not reloaded unless its content changed, and one in any state
        // other than METADATA is not loaded here.
        if (takeContentChanged() || attachment.state == LoadingState.METADATA) {
            forceLoad();
        }
    }
    /**
     * Load the local attachment
     */
    public Attachment loadAttachment() {
        File tmpFile;
        InputStream in;
        FileOutputStream out;
        Context context = getContext();
        try {
            tmpFile = File.createTempFile("attachment", null, context.getCacheDir());
            tmpFile.deleteOnExit();
            if (K9.DEBUG)
                Log.v("k9", "Saving attachment to " + tmpFile.getAbsolutePath());

            in = context.getContentResolver().openInputStream(attachment.uri);
            // The nested finally blocks close the output before the input, and each stream is
            // closed even if the copy or the inner close throws.
            try {
                out = new FileOutputStream(tmpFile);
                try {
                    IOUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            attachment.filename = tmpFile.getAbsolutePath();
            attachment.state = LoadingState.COMPLETE;
            return attachment;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException; clearing the filename keeps a CANCELLED attachment
        // from pointing at a partly written file.
        attachment.filename = null;
        attachment.state = LoadingState.CANCELLED;
        return attachment;
    }

}
