package nl.alvinor.socie.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.menu.SocieFragmentNavigator;

/**
 * Shows one screen of the app's navigation graph on its own, outside the tabs of MainActivity.
 * The extra start_destination names the screen; all extras are passed on as its arguments.
 */
public class FullScreenFragmentActivity extends AppCompatActivity {

    public FullScreenFragmentActivity() {
        super(R.layout.full_screen_fragment_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container_view);
        // Without the host fragment nothing is shown.
        if (navHostFragment == null) {
            return;
        }

        // The navigator is registered before the graph is set, as in MainActivity. After a
        // recreation setting the graph again restores the back stack instead of starting over.
        NavController navController = navHostFragment.getNavController();
        navController.getNavigatorProvider().addNavigator(new SocieFragmentNavigator(this, navHostFragment.getChildFragmentManager(), R.id.fragment_container_view));

        NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.navigation);
        // Subclasses put start_destination in the intent before super.onCreate so it is read here.
        navGraph.setStartDestination(getIntent().getIntExtra("start_destination", 0));
        // Every extra becomes an argument of the start screen.
        navController.setGraph(navGraph, getIntent().getExtras());
    }
}
