/*
 * Reacts to download broadcasts only for the id given at construction, by default with a toast
 * that the file was downloaded. Subclasses can override onFileDownloaded.
 */
package nl.alvinor.socie.util.observe;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToastHelper;

public class DownloadBroadCastReceiver extends BroadcastReceiver {

    private long downloadId;

    public DownloadBroadCastReceiver(long downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //Fetching the download id received with the broadcast
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A broadcast without the extra yields -1, which matches only if -1 was stored.
        if (downloadId == id) {
            onFileDownloaded(context);
        }
    }

    protected void onFileDownloaded(Context context) {
        ToastHelper.showSocieToast(context, R.string.common_file_downloaded, R.string.fa_check);
    }
}
