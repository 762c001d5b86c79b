package app.download2;

import android.content.ContentValues;

import com.dralatix.neon.R;


import app.theme.DownloadHelper;

/**
 * event occurs when the assembled file has been saved to the downloads folder
 * (the saved file name, or null on failure)
 */
public class FileSavedCallback implements DownloadHelper.DownloadCallback {

    public final DownloadTask owner;

    /**
     * prepare callback listener
     * @param owner parent task
     */
    public FileSavedCallback(DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(String savedFile) {
        // done 2 is written before SUCCESS so the record shows the file saved by the time the
        // state changes.
        if (savedFile != null) {
            // store the final file name, it may differ if a duplicate name was renamed
            ContentValues values = new ContentValues();
            values.put("done", 2);
            values.put("file", savedFile);
            owner.service.database.updateTask(owner.taskInfo.getTask(), values);
            owner.setState(DownloadTask.SUCCESS);
        } else {
            // On failure the note comes from a string resource and the task ends as FAILED, with
            // done left at 1.
            DownloadTask.markError(owner, owner.service.getString(R.string.dm_download_algo_file_system), false);
            owner.setState(DownloadTask.FAILED);
        }
    }
}
