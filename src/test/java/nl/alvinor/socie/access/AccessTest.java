package nl.alvinor.socie.access;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.AppTest;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSplashscreen;
import nl.alvinor.socie.activity.MainActivity;
import nl.alvinor.socie.module.menu.MenuFragment;
import nl.alvinor.socie.module.login.StartActivity;
import nl.alvinor.socie.module.login.login.WelcomeBackFragment;

/** Ways of the access tests to act on screens as a user does: fragments and dialogs shown, texts, taps. */
public abstract class AccessTest extends AppTest {

    /** Starts the splash screen for the intent (launcher icon, invite link, tapped push) and gives it. */
    protected static ActSplashscreen launchApp(Intent intent) {
        return Robolectric.buildActivity(ActSplashscreen.class, intent).setup().get();
    }

    /** The start screen as the splash opens it without a login. */
    protected static StartActivity startScreen() {
        ActSplashscreen splash = launchApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Fails after waitUntil's timeout if the splash never starts another screen.
        return launch(started(splash));
    }

    /** Taps log in on the start screen and gives the log-in form. */
    protected static View logInForm(StartActivity start) {
        start.findViewById(R.id.log_in_button).performClick();
        // The form is shown as a fragment, so it is waited for before its view is read.
        return added(start.getSupportFragmentManager(), WelcomeBackFragment.class).requireView();
    }

    /** Types the email address and password into the log-in form and taps log in. */
    protected static void logIn(View form, String email, String password) {
        ((EditText) form.findViewById(R.id.username_edit_text)).setText(email);
        ((EditText) form.findViewById(R.id.password_edit_text)).setText(password);
        form.findViewById(R.id.log_in_button).performClick();
    }

    /** Waits until the activity starts another one, and gives its intent. */
    protected static Intent started(Activity from) {
        waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return nextStarted(from);
    }

    protected static String startedClass(Activity from) {
        return started(from).getComponent().getClassName();
    }

    /** Selects the menu tab, the last item of the bottom bar, and gives the menu. */
    protected static View openMenu(MainActivity main) {
        // Static, so this hides AppTest.openMenu instead of overriding it; callers through AppTest
        // get the tab's view, callers here the menu fragment's view.
        AppTest.openMenu(main);
        return added(main.getSupportFragmentManager(), MenuFragment.class).requireView();
    }

    /** The screen on top of the selected tab, once it has its view. */
    protected static Fragment shown(MainActivity main) {
        waitUntil("the tab's screen", () -> {
            Fragment top = main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
            return top != null && top.getView() != null;
        });
        return main.getSelectedFragment().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The text of the toast shown last. */
    protected static String toast() {
        assertNotNull("no toast", ShadowToast.getLatestToast());
        // The app's toasts use a custom view; the text is read from its text_toast view.
        return String.valueOf(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast)).getText());
    }

    /** Waits until a fragment of the given class is added to the manager or one of its children, with its view. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T added(FragmentManager manager, Class<T> type) {
        Fragment[] found = new Fragment[1];
        // The found fragment is kept from the last check, so the one returned is the one whose
        // view was seen.
        waitUntil(type.getSimpleName(), () -> (found[0] = find(manager, type)) != null && found[0].getView() != null);
        return (T) found[0];
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        // Depth first: a match in the manager itself comes before any in its children, in the
        // order getFragments gives.
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return fragment;
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The dialog shown last (bottom sheets included), once it is showing. */
    protected static Dialog dialog() {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The visible text views below root whose text contains the given text. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        // An invisible view hides its whole subtree, so text below it is never found.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** Waits until root shows the text. */
    protected static TextView waitForText(View root, String text) {
        waitUntil("\"" + text + "\"", () -> !withText(root, text).isEmpty());
        // Searched again, since the views may have changed since the wait.
        return withText(root, text).get(0);
    }

    /** Clicks the nearest clickable view around the text (the one showing just it, if any), as a tap on it does. */
    protected static void tap(View root, String text) {
        View view = waitForText(root, text);
        for (TextView candidate : withText(root, text)) {
            // The last view whose text equals the given text wins over views that only contain it.
            if (text.contentEquals(candidate.getText())) view = candidate;
        }
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        assertNotNull(view);
        view.performClick();
    }
}
