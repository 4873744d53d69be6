/*
 * Tests the documents module as MEMBER. It opens a document from the list, navigates to a document
 * that was deleted from the store, and searches by title. The deleted-document test removes the
 * record before sign-in and puts it back in finally, so later tests find it even when an assertion
 * fails.
 */
package nl.alvinor.socie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.documents.DocumentFragment;

public class DocumentsTest extends ContentTest {
    private static final String DOCUMENTS_MODULE = "5c2d40000000000000000008";

    @Test
    public void documentsTabOpensDocument() {
        MainActivity main = signIn(MEMBER);
        main.openModule(DOCUMENTS_MODULE);
        Fragment documents = shown(main);
        waitForText(documents.requireView(), "Annual report");
        // Opening a document changes the tab's top screen, which the next shown() call reads.
        click(documents.requireView(), "Court rules");
        Fragment document = shown(main);
        assertTrue(document instanceof DocumentFragment);
        waitForText(document.requireView(), "The rules for using the courts: footwear, booking and maintenance.");
    }

    @Test
    public void documentGoneFromServerTellsAndGoesBack() {
        // a notification can point at a document that was removed since
        ObjectNode removed = backend().getStore().remove("documents", "5c2db0000000000000000002");
        try {
            MainActivity main = signIn(MEMBER);
            main.openModule(DOCUMENTS_MODULE);
            Fragment documents = shown(main);
            // Arguments for navigating straight to the document screen, pointing at the removed
            // document.
            Bundle bundle = new Bundle();
            bundle.putString("module_id", DOCUMENTS_MODULE);
            bundle.putString("page_id", "5c2d50000000000000000004");
            bundle.putString("document_id", "5c2db0000000000000000002");
            NavigationHelper.navigate(main, R.id.document_fragment, bundle);
            // After the failed load the tab must return to the same list fragment instance.
            waitUntil("the way back", () -> shown(main) == documents);
            assertEquals("Request failed. Try again later.", ShadowToast.getTextOfLatestToast());
        } finally {
            backend().getStore().insert("documents", removed);
        }
    }

    @Test
    public void searchFindsDocumentsByTitle() {
        MainActivity main = signIn(MEMBER);
        main.openModule(DOCUMENTS_MODULE);
        Fragment documents = shown(main);
        ((Toolbar) documents.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        Fragment search = shown(main);
        ((EditText) search.requireView().findViewById(R.id.search_text)).setText("annual");
        waitForText(search.requireView(), "Annual report");
        // The title that does not match must be filtered out.
        assertFalse(texts(search.requireView()).contains("Court rules"));
    }
}
