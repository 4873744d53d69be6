/*
 * Ties a loader view to FileHelper's file-viewing callbacks: the loader is shown on start and
 * hidden once the file opens or fails.
 */
package nl.alvinor.socie.listeners;

import android.view.View;

import nl.alvinor.socie.helper.FileHelper;

public class OpenFileViewHttpFileListener extends FileHelper.ViewHttpFileListener {

    private View loader;


    public OpenFileViewHttpFileListener(View loader){
        this.loader = loader;
    }

    @Override
    protected void onStart() {
        loader.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onOpen() {
        loader.setVisibility(View.GONE);

    }


    @Override
    protected void onFail() {
        // A failure reuses onOpen, so the loader is hidden on either outcome.
        onOpen();


    }

}
