package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for uCrop's cropping screen (the library is not served by the registry): it shows
 * nothing and crops nothing; it copies the source image (a content/file uri, or an http(s) URL,
 * which uCrop downloads too) to the destination uri unchanged, off the main thread, and returns
 * RESULT_OK with the destination as output, or UCrop.RESULT_ERROR when the copy fails.
 * Must be declared in the app's manifest.
 */
public class UCropActivity extends Activity {

    /**
     * Gesture setting for Options.setAllowedGestures: scaling, rotating and cropping allowed.
     */
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        new Thread(() -> {
            Intent result;
            int resultCode;
            try {
                copy(source, destination);
                resultCode = RESULT_OK;
                result = new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination);
            } catch (IOException | RuntimeException e) {
                resultCode = UCrop.RESULT_ERROR;
                result = new Intent().putExtra(UCrop.EXTRA_ERROR, e);
            }
            final int code = resultCode;
            final Intent data = result;
            runOnUiThread(() -> {
                setResult(code, data);
                finish();
            });
        }).start();
    }

    private InputStream openInput(Uri source) throws IOException {
        String scheme = source.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new URL(source.toString()).openStream();
        }
        if ("file".equals(scheme)) {
            return new FileInputStream(source.getPath());
        }
        return getContentResolver().openInputStream(source);
    }

    private void copy(Uri source, Uri destination) throws IOException {
        if (source == null || destination == null) {
            throw new IOException("Missing source or destination uri");
        }
        try (InputStream in = openInput(source);
             OutputStream out = "file".equals(destination.getScheme())
                     ? new FileOutputStream(destination.getPath())
                     : getContentResolver().openOutputStream(destination)) {
            if (in == null || out == null) {
                throw new IOException("Cannot open " + source + " or " + destination);
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
