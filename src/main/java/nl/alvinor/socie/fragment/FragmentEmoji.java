/*
 * Lists the reactions on one item, opens the profile of whoever reacted on a tap, and on a long
 * press lets the current membership remove its own reaction. onCreateView reads the arguments and
 * wires the views. Each onResume loads the likes and followers through VolleyFeedLoader, which is
 * given this fragment; onLikesResult, onRequestFailed and onDeleteLikeResult take its results. The
 * likes field is replaced by each incoming list, and the adapter is built once and then updated
 * with that list, so row positions index straight into likes.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.AdapterEmoji;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.FollowViewHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.Like;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.util.UtilAnalytics;

public class FragmentEmoji extends Fragment {

    private ListView listView;
    private LoadingViewHelper loadingViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdapterEmoji adapterEmoji;

    /**
     * Null until the first result; the click handlers index into it by row position.
     */
    private List<Like> likes;
    private String idKey;
    private String idValue;
    private String module_id;

    /**
     * The keys written here must match those readBundle reads.
     */
    public static FragmentEmoji newInstance(String module_id, String idKey, String idValue) {
        FragmentEmoji fragmentEmoji = new FragmentEmoji();
        Bundle args = new Bundle();
        args.putString("module_id", module_id);
        args.putString("idKey", idKey);
        args.putString("idValue", idValue);
        fragmentEmoji.setArguments(args);
        return fragmentEmoji;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            module_id = bundle.getString("module_id");
            idKey = bundle.getString("idKey");
            idValue = bundle.getString("idValue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_emoji, container, false);

        readBundle(getArguments());
        // Without both ids nothing is wired up and the helpers and list stay null.
        if (idKey == null || idValue == null) {
            return rootView;
        }

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), rootView, null);
        loadingViewHelper.loading();

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEmoji();
            }
        });

        TextView tvNotificationToggleLabel = rootView.findViewById(R.id.tvNotificationToggleLabel);
        tvNotificationToggleLabel.setText(R.string.news_follow_emojis);

        // For birthdays and comments the header with the follow switch is hidden; otherwise the
        // switch is bound here.
        if (idKey.equalsIgnoreCase("birthdays") || idKey.equalsIgnoreCase("comments")) {
            rootView.findViewById(R.id.llHeader).setVisibility(View.GONE);
        } else {
            updateFollowing(rootView);
        }

        listView = rootView.findViewById(R.id.listView);
        // Row positions are taken to follow the order of likes, since the adapter is built from
        // and updated with that list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppendedMembership appendedMembership = likes.get(position).appendedMembership;
                MembershipHelper.openMembership(getContext(), appendedMembership);
            }
        });

        // Returning true consumes the long press so it does not also count as a tap.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDialog(likes.get(position));
                return true;
            }
        });

        return rootView;
    }

    /**
     * Reloads on every resume unless the activity is finishing, and rebinds the follow switch each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null && !getActivity().isFinishing()) {
            getEmoji();
        }

        updateFollowing(getView());
    }

    /**
     * Requests likes and, except for birthdays, followers of type LIKE; nothing is sent once the
     * fragment is inactive.
     */
    private void getEmoji() {
        if (isFragmentUIActive()) {
            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(this, getContext());
            volleyFeedLoader.getLikes(module_id, idKey, idValue);

            if (!idKey.equalsIgnoreCase("birthdays")) {
                volleyFeedLoader = new VolleyFeedLoader(this, getContext());
                volleyFeedLoader.getFollowers(idKey, idValue, "LIKE");
            }
        }
    }

    /**
     * Replaces the reference rather than copying, then stops the refresh spinner and redraws.
     */
    public void onLikesResult(List<Like> likes) {
        swipeRefreshLayout.setRefreshing(false);
        this.likes = likes;
        updateListView();
    }

    public void onRequestFailed() {
        loadingViewHelper.noResults();
        loadingViewHelper.setText(R.string.common_status_failed);
    }

    private void updateListView() {
        if (!isFragmentUIActive()) {
            return;
        }

        // An empty list shows the placeholder text and icon instead of rows.
        if (likes.size() == 0) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_emojis_empty_text);
            loadingViewHelper.setIcon("FAR_f118");
            loadingViewHelper.show();
        } else {
            loadingViewHelper.hide();
            // The adapter is created once; later results go through updateData followed by
            // notifyDataSetChanged.
            if (adapterEmoji == null) {
                adapterEmoji = new AdapterEmoji(getContext(), likes);
                listView.setAdapter(adapterEmoji);
            } else {
                adapterEmoji.updateData(likes);
                adapterEmoji.notifyDataSetChanged();
            }
        }
    }

    /**
     * After a delete, reloads and records the module id and module type OVERVIEW as needing an
     * update in DataController.
     */
    public void onDeleteLikeResult() {
        getEmoji();
        UtilAnalytics.logEvent(getContext(), "EMOJI_REMOVED");
        Toast.makeText(getContext(), R.string.common_removed, Toast.LENGTH_SHORT).show();
        DataController.getInstance().setObjectIdToUpdate(module_id);
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
    }

    /**
     * The only option is remove, added only when the reaction belongs to the current membership;
     * otherwise the sheet is shown with an empty option list.
     */
    private void showDialog(Like like) {
        if (getContext() == null) {
            return;
        }

        GenericBottomSheet genericBottomSheet = new GenericBottomSheet(getContext());
        List<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null && meMembership.get_id().equalsIgnoreCase(like.membership_id)) {
            BottomSheetOption removeBottomSheetOption = new BottomSheetOption();
            removeBottomSheetOption.setLabel(getString(R.string.common_remove));
            removeBottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
            removeBottomSheetOption.setIcon(getString(R.string.fa_trash_alt));
            removeBottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtRed));
            removeBottomSheetOption.setIconBackgroundResource(R.drawable.bg_rounded_red_alpha);
            removeBottomSheetOption.setOnClickListener(view -> {
                VolleyFeedLoader feedLoader = new VolleyFeedLoader(FragmentEmoji.this, getContext());
                // The delete request is started before the sheet is dismissed; its result arrives
                // in onDeleteLikeResult.
                feedLoader.deleteLike(like.get_id());
                genericBottomSheet.dismiss();
            });

            bottomSheetOptions.add(removeBottomSheetOption);
        }
        genericBottomSheet.setBottomSheetOptions(bottomSheetOptions);
        genericBottomSheet.show();
    }

    private boolean isFragmentUIActive() {
        return this.isAdded() && !this.isDetached() && !this.isRemoving();
    }

    /**
     * Binds the follow switch with the follow type LIKE, using a new helper each call.
     */
    private void updateFollowing(View rootView) {
        Switch switchFollow = rootView.findViewById(R.id.switchFollow);

        FollowViewHelper followViewHelper = new FollowViewHelper();
        followViewHelper.init(getContext(), switchFollow, module_id, idKey, idValue, "LIKE");
    }

}
