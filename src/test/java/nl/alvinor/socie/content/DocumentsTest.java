package nl.alvinor.socie.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.junit.Test;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.documents.DocumentFragment;

public class DocumentsTest extends ContentTest {
    private static final String DOCUMENTS_MODULE = "5c2d40000000000000000008";

    @Test
    public void documentsTabOpensDocument() {
        MainActivity main = signIn(MEMBER);
        main.openModule(DOCUMENTS_MODULE);
        Fragment documents = shown(main);
        waitForText(documents.requireView(), "Annual report");
        click(documents.requireView(), "Court rules");
        Fragment document = shown(main);
        assertTrue(document instanceof DocumentFragment);
        waitForText(document.requireView(), "The rules for using the courts: footwear, booking and maintenance.");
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
        assertFalse(texts(search.requireView()).contains("Court rules"));
    }
}
