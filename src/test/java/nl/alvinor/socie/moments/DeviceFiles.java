/*
 * Content provider for tests that pick files from the device. Everything depends on the last path
 * segment: getType and bytes choose by its extension, and query and openFile use it as the name.
 * install must run before a picked URI is read. It registers this class for AUTHORITY and also
 * gives the shadow content resolver a stream for each of the three known names. Inserts, deletes
 * and updates are refused.
 */
package nl.alvinor.socie.moments;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Stands in for the provider behind a system picker's result (a gallery or a file manager): serves
 * content://AUTHORITY/NAME with its type, display name, size and bytes, as Android would.
 */
public class DeviceFiles extends ContentProvider {
    /**
     * uri builds every URI under this authority, which is also the one install registers the class
     * for.
     */
    static final String AUTHORITY = "nl.alvinor.socie.moments.device";
    /** A real 4x4 PNG, so both Robolectric graphics modes decode it. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg==");
    /**
     * bytes returns PDF for every name not ending in .png, so setup.exe is served these bytes as
     * well.
     */
    static final byte[] PDF = "%PDF-1.4\n% club rules\n%%EOF\n".getBytes();

    /**
     * Registers the provider; the bytes are registered with the content resolver as well, since
     * Robolectric's file descriptors need JDK module access the test JVM does not open.
     */
    static void install() {
        Robolectric.setupContentProvider(DeviceFiles.class, AUTHORITY);
        ShadowContentResolver resolver = Shadow.extract(ApplicationProvider.getApplicationContext().getContentResolver());
        // Only these three names get a stream supplier. Each lambda captures its own name and
        // builds a new stream on every call, so a URI can be read more than once.
        for (String name : new String[]{"court.png", "rules.pdf", "setup.exe"}) {
            resolver.registerInputStreamSupplier(uri(name), () -> new ByteArrayInputStream(bytes(uri(name))));
        }
    }

    static Uri uri(String name) {
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    private static byte[] bytes(Uri uri) {
        // Chooses by extension alone: court.png gets PNG, while rules.pdf and setup.exe both get
        // PDF.
        return uri.getLastPathSegment().endsWith(".png") ? PNG : PDF;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // .png and .pdf get their usual types, and any other name, such as setup.exe, falls
        // through to the last type.
        String name = uri.getLastPathSegment();
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/x-msdownload";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Ignores projection, selection, args and sort order and returns one row with the two
        // OpenableColumns. For court.png that row is ("court.png", PNG.length).
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{uri.getLastPathSegment(), bytes(uri).length});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // A file descriptor needs a real file, so the bytes go to a temp file whose name ends
            // with the segment. The file is removed when the JVM exits.
            File file = File.createTempFile("device-", "-" + uri.getLastPathSegment());
            file.deleteOnExit();
            Files.write(file.toPath(), bytes(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // FileNotFoundException is the only checked exception openFile may declare, so the
            // IOException is wrapped, keeping its message.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Read-only provider: every write throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
