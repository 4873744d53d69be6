/*
 * onViewCreated reads the arguments, wires the toolbar to cancel and save, and prefills the form
 * from getAlbum. It then selects the edit-by option and starts loading the app's groups, whose
 * check boxes appear only when the groups option is chosen. save validates the title, builds the
 * album, shows the loading view and hands the album to saveAlbum, whose callbacks end in
 * onAlbumSaved or onSaveFailed. readArguments, getAlbum, getTitleRes and saveAlbum are the hooks a
 * subclass overrides to edit an existing album instead.
 */
package nl.alvinor.socie.module.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.model.modules.media.MediaAlbumEditBy;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

/**
 * Full-screen bottom sheet to create an album on a media page: its title, summary and who may add
 * photos to it (admins, everyone, members of chosen groups, or nobody).
 */
public class NewAlbumFragment extends AbstractBottomSheetFullScreen {

    /**
     * Filled by readArguments and used by the save requests and by the reload marks in
     * onAlbumSaved.
     */
    protected String moduleId;
    protected String pageId;

    private EditText titleEditText;
    private EditText summaryEditText;
    private RadioGroup editByRadioGroup;
    private LinearLayout groupsContainer;
    private View loadingAnimationViewGroup;

    /**
     * Filled only when the groups request answers; until then, saving with the groups option sends
     * an empty group list.
     */
    private final List<NewAlbumGroupWidget> groupWidgets = new ArrayList<>();

    public static NewAlbumFragment newInstance(String moduleId, String pageId) {
        Bundle args = new Bundle();
        args.putString("module_id", moduleId);
        args.putString("page_id", pageId);

        NewAlbumFragment fragment = new NewAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.new_album_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before getAlbum below, because a subclass's getAlbum can return what
        // readArguments stored; requireArguments throws when no arguments were set.
        readArguments(requireArguments());

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(getTitleRes());
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> save());

        titleEditText = view.findViewById(R.id.title_edit_text);
        summaryEditText = view.findViewById(R.id.summary_edit_text);
        editByRadioGroup = view.findViewById(R.id.edit_by_radio_group);
        groupsContainer = view.findViewById(R.id.groups_container);
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        MediaAlbum album = getAlbum();
        if (album != null) {
            titleEditText.setText(album.getTitle());
            summaryEditText.setText(album.getSummary());
        }
        // The option is checked and the visibility set before the listener is attached, so this
        // initial choice does not call madeChanges; the text watchers are likewise added after the
        // prefill.
        editByRadioGroup.check(getRadioButtonId(album != null ? album.getEditBy() : null));
        updateGroupsVisibility();
        editByRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            updateGroupsVisibility();
            madeChanges();
        });

        titleEditText.addTextChangedListener(new MadeChangesTextWatcher());
        summaryEditText.addTextChangedListener(new MadeChangesTextWatcher());

        loadGroups();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged only when getAlbum returns null, as it does for a new album.
        if (getAlbum() == null) {
            UtilAnalytics.logScreen(getContext(), "MEDIA_ALBUM_ADD", "page_id", pageId);
        }
    }

    protected void readArguments(Bundle arguments) {
        moduleId = arguments.getString("module_id");
        pageId = arguments.getString("page_id");
    }

    /**
     * The album being edited; null while creating one.
     */
    protected MediaAlbum getAlbum() {
        return null;
    }

    protected int getTitleRes() {
        return R.string.media_create_album;
    }

    /**
     * The default save posts a new album to the module and page; the response is used only for
     * logging the event.
     */
    protected void saveAlbum(MediaAlbum album) {
        VolleyFeedLoader.SocieVolleyFeedListener<KeyId> listener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>(getContext()) {
            @Override
            public void onResponse(KeyId response) {
                UtilAnalytics.logEvent(getContext(), "MEDIA_ALBUM_ADDED");
                onAlbumSaved();
            }

            @Override
            public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
                super.onRequestFailed(statusCode, errorMessage);
                onSaveFailed();
            }
        };
        new VolleyFeedLoader(listener, getContext()).postMediaAlbum(moduleId, pageId, album);
    }

    /**
     * Closes the sheet and marks the album lists for reload.
     */
    protected void onAlbumSaved() {
        // The request can answer after the fragment is detached; then getContext is null and
        // nothing is shown or dismissed.
        if (getContext() == null) {
            return;
        }
        ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);

        // Flags the MEDIA and OVERVIEW module types and the module and page ids in DataController
        // for reload.
        DataController.getInstance().setModuleTypeToUpdate("MEDIA");
        DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
        DataController.getInstance().setObjectIdToUpdate(moduleId);
        DataController.getInstance().setObjectIdToUpdate(pageId);

        dismiss();
    }

    protected void onSaveFailed() {
        // The form keeps its values, so the user can save again.
        loadingAnimationViewGroup.setVisibility(View.GONE);
    }

    private void save() {
        // Trimmed first, so a title of only spaces counts as empty and stops the save with an
        // error on the field.
        String title = titleEditText.getText().toString().trim();
        if (title.isEmpty()) {
            titleEditText.setError(getString(R.string.common_required));
            return;
        }

        // When editing, the existing album object is changed in place rather than copied.
        MediaAlbum album = getAlbum() != null ? getAlbum() : new MediaAlbum();
        album.setTitle(title);
        album.setSummary(summaryEditText.getText().toString().trim());

        MediaAlbumEditBy editBy = getEditBy(editByRadioGroup.getCheckedRadioButtonId());
        // Stored as the enum's name, the same strings getRadioButtonId compares against when the
        // form reopens.
        album.setEditBy(editBy.name());

        // For any option other than groups the list stays empty, so switching away from groups
        // clears the album's groups on save.
        List<KeyId> groups = new ArrayList<>();
        if (editBy == MediaAlbumEditBy.GROUPS) {
            for (NewAlbumGroupWidget groupWidget : groupWidgets) {
                if (groupWidget.isChecked()) {
                    KeyId group = new KeyId();
                    group.set_id(groupWidget.getGroup()._id);
                    groups.add(group);
                }
            }
        }
        album.setGroups(groups);

        // Stays visible until onSaveFailed hides it; on success the sheet is dismissed instead.
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);
        saveAlbum(album);
    }

    private void loadGroups() {
        VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]> listener = new VolleyFeedLoader.SocieVolleyFeedListener<AppendedGroup[]>(getContext()) {
            @Override
            public void onResponse(AppendedGroup[] groups) {
                // A response that arrives after the fragment is detached is dropped.
                if (getContext() == null) {
                    return;
                }
                // Cleared first so that a repeated response does not add the groups twice.
                groupsContainer.removeAllViews();
                groupWidgets.clear();

                MediaAlbum album = getAlbum();
                for (AppendedGroup group : groups) {
                    NewAlbumGroupWidget groupWidget = new NewAlbumGroupWidget(getContext(), group);
                    // Pre-checked only when editing an album whose groups include this group's id.
                    groupWidget.setChecked(album != null && containsGroup(album.getGroups(), group._id));
                    // Tapping anywhere on the widget toggles it and counts as a change.
                    groupWidget.setOnClickListener(v -> {
                        groupWidget.setChecked(!groupWidget.isChecked());
                        madeChanges();
                    });
                    groupWidgets.add(groupWidget);
                    groupsContainer.addView(groupWidget);
                }
            }
        };
        new VolleyFeedLoader(listener, getContext()).getAppGroups();
    }

    private void updateGroupsVisibility() {
        boolean groupsChosen = getEditBy(editByRadioGroup.getCheckedRadioButtonId()) == MediaAlbumEditBy.GROUPS;
        groupsContainer.setVisibility(groupsChosen ? View.VISIBLE : View.GONE);
    }

    private static boolean containsGroup(List<KeyId> groups, String groupId) {
        if (groups != null) {
            for (KeyId group : groups) {
                // Entries without an id never match; ids are compared by string equality.
                if (group.get_id() != null && group.get_id().equals(groupId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * New albums, and albums without a known setting, start with admins only.
     */
    private static int getRadioButtonId(String editBy) {
        if (MediaAlbumEditBy.EVERYONE.name().equals(editBy)) {
            return R.id.edit_by_everyone_radio_button;
        } else if (MediaAlbumEditBy.GROUPS.name().equals(editBy)) {
            return R.id.edit_by_groups_radio_button;
        } else if (MediaAlbumEditBy.DISABLED.name().equals(editBy)) {
            return R.id.edit_by_disabled_radio_button;
        }
        return R.id.edit_by_admins_radio_button;
    }

    /**
     * Any id not listed, including -1 when no option is checked, maps to ADMINS; the admins button
     * itself also lands here.
     */
    private static MediaAlbumEditBy getEditBy(int radioButtonId) {
        if (radioButtonId == R.id.edit_by_everyone_radio_button) {
            return MediaAlbumEditBy.EVERYONE;
        } else if (radioButtonId == R.id.edit_by_groups_radio_button) {
            return MediaAlbumEditBy.GROUPS;
        } else if (radioButtonId == R.id.edit_by_disabled_radio_button) {
            return MediaAlbumEditBy.DISABLED;
        }
        return MediaAlbumEditBy.ADMINS;
    }
}
