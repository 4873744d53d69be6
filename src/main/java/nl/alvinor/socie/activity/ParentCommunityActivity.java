package nl.alvinor.socie.activity;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CommunityHelper;

/**
 * Base of the screens that show the loaded community. They read it from DataController, which is
 * empty again when Android recreated the process; such a screen then restarts the app at the
 * splash screen, which loads the community first.
 */
public abstract class ParentCommunityActivity extends AppCompatActivity {

    public ParentCommunityActivity() {
        super();
    }

    public ParentCommunityActivity(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish does not end onCreate; a subclass's code after super.onCreate still runs.
        if (DataController.getInstance().getCommunity() == null) {
            CommunityHelper.startCommunity(this);
            finish();
        }
    }
}
