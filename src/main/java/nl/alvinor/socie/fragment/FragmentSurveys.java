/*
 * Lists the surveys of one page. Surveys cached by DataController are shown first, and a request
 * then brings fresh ones. onSurveysResult replaces the list, writes it back to the cache and sends
 * one answers request per survey. onSurveyAnswersResult stores each answer set under its survey id
 * and rebinds only the rows of that survey. The adapter reads both surveys and answersBySurvey
 * when it binds a row. A tap navigates to the survey screen with the module, page and survey ids,
 * and pull-to-refresh reruns the load.
 */
package nl.alvinor.socie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.survey.Survey;
import nl.alvinor.socie.model.modules.survey.SurveyAnswer;

/**
 * The surveys of one page of a surveys module, newest first as the server sends them. Each row
 * shows whether the survey is still open and, once its answers are in, how many votes it has and
 * whether the user voted. A tap opens the survey.
 */
public class FragmentSurveys extends Fragment {

    /**
     * Set from the arguments written by newInstance; getString returns null if a key is missing.
     */
    private String moduleId;
    private String pageId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingViewHelper loadingViewHelper;

    /**
     * Backing list of the adapter. It is only changed in place, with clear and addAll, and the
     * adapter reads it directly.
     */
    private final List<Survey> surveys = new ArrayList<>();
    /**
     * Survey id to its answers. Entries are never removed, so after a refresh a row keeps its old
     * vote count until new answers arrive.
     */
    private final Map<String, List<SurveyAnswer>> answersBySurvey = new HashMap<>();
    /**
     * Created with the fragment, not the view, so the same adapter is set on each new
     * RecyclerView.
     */
    private final SurveysAdapter adapter = new SurveysAdapter();

    public FragmentSurveys() {
        super(R.layout.fragment_surveys);
    }

    public static FragmentSurveys newInstance(String moduleId, String pageId) {
        Bundle arguments = new Bundle();
        arguments.putString("module_id", moduleId);
        arguments.putString("page_id", pageId);

        FragmentSurveys fragment = new FragmentSurveys();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        moduleId = requireArguments().getString("module_id");
        pageId = requireArguments().getString("page_id");

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::loadSurveys);

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view, DataController.getInstance().getModule(moduleId));

        // Surveys cached by an earlier visit show at once; the request below refreshes them.
        List<Survey> cachedSurveys = DataController.getInstance().getPageSurveys(pageId);
        // Clearing first drops what an earlier view of this fragment instance held, before the
        // cache fills the list.
        surveys.clear();
        if (cachedSurveys != null && !cachedSurveys.isEmpty()) {
            surveys.addAll(cachedSurveys);
            loadingViewHelper.hide();
        } else {
            // The loading state shows only when there is nothing cached to display.
            loadingViewHelper.loading();
        }

        loadSurveys();
    }

    private void loadSurveys() {
        new VolleyFeedLoader(this, getContext()).getSurveys(moduleId, pageId);
    }

    public void onSurveysResult(List<Survey> surveys) {
        if (getView() == null) {
            return;
        }
        // Stops the refresh spinner whether or not a swipe started this load.
        swipeRefreshLayout.setRefreshing(false);

        // Cached so the survey screen can find the survey it opens.
        DataController.getInstance().setPageSurveys(pageId, surveys);

        // The parameter shadows the field, so this. names the backing list.
        this.surveys.clear();
        this.surveys.addAll(surveys);
        adapter.notifyDataSetChanged();

        // With no surveys the no-results state shows and no answer requests are sent.
        if (surveys.isEmpty()) {
            loadingViewHelper.noResults();
        } else {
            loadingViewHelper.hide();
        }

        // The answers of each survey give the vote counts shown in its row.
        for (Survey survey : surveys) {
            // One request per survey. Each result comes back separately through
            // onSurveyAnswersResult with its survey id.
            new VolleyFeedLoader(this, getContext()).getSurveyAnswers(moduleId, pageId, survey.get_id());
        }
    }

    public void onSurveyAnswersResult(String surveyId, List<SurveyAnswer> answers) {
        // Stored before the view check, so answers that arrive while the view is gone still show
        // when a view binds again.
        answersBySurvey.put(surveyId, answers);
        if (getView() == null) {
            return;
        }

        // Every position with this id is rebound, not just the first, so a duplicated survey shows
        // its votes in both rows.
        for (int i = 0; i < surveys.size(); i++) {
            if (surveyId.equals(surveys.get(i).get_id())) {
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void openSurvey(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        bundle.putString("page_id", pageId);
        bundle.putString("survey_id", survey.get_id());
        NavigationHelper.navigate(getContext(), R.id.survey_fragment, bundle);
    }

    /**
     * Counts votes as the total length of each answer's memberships array, skipping null arrays.
     * The user counts as having voted if any membership id equals the current membership's id. For
     * example, answers with 3 and 2 memberships, one of them the user's, give 5 plus the voted
     * label. A member listed on two answers counts twice, and with no current membership, voted
     * stays false.
     */
    private String getVotesText(List<SurveyAnswer> answers) {
        int votes = 0;
        boolean voted = false;
        Membership me = DataController.getInstance().getMeMembership();
        for (SurveyAnswer answer : answers) {
            if (answer.memberships == null) {
                continue;
            }
            votes += answer.memberships.length;
            for (SurveyAnswer.SurveyAnswersMembership membership : answer.memberships) {
                if (me != null && me.get_id().equals(membership._id)) {
                    voted = true;
                }
            }
        }

        // The count picks the plural form and is also passed as its format argument.
        String votesText = getResources().getQuantityString(R.plurals.surveys_votes, votes, votes);
        return voted ? votesText + " · " + getString(R.string.common_voted) : votesText;
    }

    /**
     * A non-static inner class, so it reads the fragment's surveys and answersBySurvey at bind
     * time.
     */
    private class SurveysAdapter extends RecyclerView.Adapter<SurveyViewHolder> {

        @NonNull
        @Override
        public SurveyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_row_view, parent, false);
            return new SurveyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SurveyViewHolder holder, int position) {
            Survey survey = surveys.get(position);

            holder.titleTextView.setText(survey.getTitle());

            // Visibility is set in both branches because holders are recycled and may carry a
            // previous row's state.
            if (survey.getEndDate() == null) {
                holder.dateTextView.setVisibility(View.GONE);
            } else {
                holder.dateTextView.setVisibility(View.VISIBLE);
                if (survey.isClosed()) {
                    holder.dateTextView.setText(R.string.surveys_closed);
                } else {
                    // The end date is wrapped in a Joda DateTime before DateHelper formats it.
                    holder.dateTextView.setText(getString(R.string.surveys_closes, DateHelper.formatDate(getContext(), new DateTime(survey.getEndDate()))));
                }
            }

            List<SurveyAnswer> answers = answersBySurvey.get(survey.get_id());
            // No answers loaded yet for this survey, so the votes line stays hidden.
            if (answers == null) {
                holder.votesTextView.setVisibility(View.GONE);
            } else {
                holder.votesTextView.setVisibility(View.VISIBLE);
                holder.votesTextView.setText(getVotesText(answers));
            }

            // The listener is set on every bind and captures the survey now at this position.
            holder.itemView.setOnClickListener(v -> openSurvey(survey));
        }

        @Override
        public int getItemCount() {
            return surveys.size();
        }
    }

    /**
     * Static holder that looks up the three text views once per inflated row.
     */
    private static class SurveyViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleTextView;
        private final TextView dateTextView;
        private final TextView votesTextView;

        SurveyViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            dateTextView = itemView.findViewById(R.id.date_text_view);
            votesTextView = itemView.findViewById(R.id.votes_text_view);
        }
    }
}
