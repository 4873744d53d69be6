package nl.alvinor.socie.act_user;

import android.os.Bundle;

import nl.alvinor.socie.R;
import nl.alvinor.socie.activity.FullScreenFragmentActivity;

/**
 * The community search of the older memberships screen: the search apps screen on its own.
 */
public class ActCommunitiesSearch extends FullScreenFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be put before super.onCreate, which reads start_destination to choose the screen.
        getIntent().putExtra("start_destination", R.id.search_apps_fragment);
        super.onCreate(savedInstanceState);
    }
}
