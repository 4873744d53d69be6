/*
 * Click listener for logout buttons. A click first shows a one-option confirmation sheet styled in
 * red. Only choosing that option dismisses the sheet, starts unregistering this device's push
 * token with the backend and logs the user off through AuthHelper. The sheet is kept in a field so
 * that the nested confirmation listener can close it.
 */
package nl.alvinor.socie.module.account;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.AuthHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.util.Util;

public class OnLogoutClickListener implements View.OnClickListener {

    /**
     * Holds the most recently shown sheet. Each click replaces it, so the confirm listener always
     * dismisses the latest one.
     */
    private GenericBottomSheet bottomSheet;

    @Override
    public void onClick(View view) {
        // The context comes from the clicked view, so this listener can be attached to any button
        // without holding a reference.
        Context context = view.getContext();
        BottomSheetOption bottomSheetOption = new BottomSheetOption();
        bottomSheetOption.setIcon(context.getString(R.string.fa_sign_out_alt));
        bottomSheetOption.setIconTextColor(ContextCompat.getColor(context, R.color.txtRed));
        bottomSheetOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        bottomSheetOption.setLabel(context.getString(R.string.user_account_btn_logout));
        bottomSheetOption.setLabelTextColor(ContextCompat.getColor(context, R.color.txtRed));
        bottomSheetOption.setOnClickListener(new OnLogoutConfirmedClickListener());

        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();
        bottomSheetOptions.add(bottomSheetOption);

        this.bottomSheet = new GenericBottomSheet(context);
        this.bottomSheet.setTitle(R.string.user_account_logout_confirm);
        this.bottomSheet.setBottomSheetOptions(bottomSheetOptions);
        this.bottomSheet.show();
    }

    /**
     * Listener that is called when user confirms the logout action.
     * Will properly logout the user.
     */
    private class OnLogoutConfirmedClickListener implements View.OnClickListener {

        /**
         * Dismisses the sheet and fetches the messaging token asynchronously. logOff runs without
         * waiting for the token task, so the unregister request may be sent after the local logout
         * has begun.
         */
        @Override
        public void onClick(View view) {
            bottomSheet.dismiss();
            // The activity is resolved before the asynchronous callback and is captured for the
            // unregister request.
            final Activity activity = Util.getActivityByContext(view.getContext());

            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // The device is unregistered only when a token was obtained. If the token task
                    // fails, logout still proceeds without unregistering.
                    if (task.isSuccessful()) {
                        VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, activity);
                        volleyFeedLoader.unRegisterUserDevice(task.getResult());
                    }
                }
            });
            AuthHelper.logOff(view.getContext());
        }
    }
}
