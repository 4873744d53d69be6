/*
 * Shows a single survey: its header, media, closing state and voting type, plus an answer list
 * that is both the voting form and the results chart. On view creation it reads the module, page
 * and survey from DataController using the argument ids. If the survey is not there yet, it shows
 * a loader and requests it, and onSurveyResult reruns init and resume. Every resume refetches the
 * answers, which come back through onSurveyAnswersResult, and fetches followers while the survey
 * is open; those feed the notification switch. The user's own vote is never stored here but read
 * from the answers' membership lists each time getUserVote is called.
 */
package nl.alvinor.socie.module.surveys;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActSurveyRespondents;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.AdvertisementHelper;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.ImageHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.NotificationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.VideoPlayerHelper;
import nl.alvinor.socie.model.modules.Follower;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.survey.Survey;
import nl.alvinor.socie.model.modules.survey.SurveyAnswer;
import nl.alvinor.socie.model.nested.KeyId;
import nl.alvinor.socie.module.media.mediaviewer.MediaViewerFragment;
import nl.alvinor.socie.util.UtilAnalytics;

public class SurveyFragment extends Fragment {

    private Module module;
    private Page page;
    private Survey survey;

    /**
     * Id of the current user's follower record. It is set by onFollowerResult or
     * onSetFollowerResult, passed to deleteFollower when the switch is turned off, and cleared by
     * onDeleteFollowerResult.
     */
    private String follower_id;
    private Switch switchFollow;

    /**
     * Starts empty, so the first initAnswers call and every getUserVote call before the answers
     * response iterate over nothing and report no vote.
     */
    private List<SurveyAnswer> answers = new ArrayList<>();
    private LoadingViewHelper loadingViewHelper;
    private VideoPlayerHelper videoPlayerHelper;
    /**
     * Answer tapped but not yet submitted. The vote button sends it, answer reloads keep it
     * highlighted, and a successful registration clears it.
     */
    private String userAnswerId;

    /**
     * Passing the layout id lets Fragment inflate the view itself, so no onCreateView override is
     * needed.
     */
    public SurveyFragment() {
        super(R.layout.activity_survey);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init();
        // With answers still empty, this only hides the edit and vote buttons and clears the list.
        // getUserVote returns null and short-circuits the end-date check, so a survey that is
        // still loading is never dereferenced.
        initAnswers(null);
    }

    private void init() {
        module = DataController.getInstance().getModule(requireArguments().getString("module_id"));
        page = DataController.getInstance().getPage(requireArguments().getString("page_id"));
        survey = DataController.getInstance().getPageSurvey(requireArguments().getString("page_id"), requireArguments().getString("survey_id"));
        videoPlayerHelper = new VideoPlayerHelper(this);

        Toolbar toolbar = requireView().findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        // When init reruns from onSurveyResult, this hides the loader that the first pass created
        // in the else branch below.
        if (loadingViewHelper != null) {
            loadingViewHelper.hide();
        }

        if (survey != null) {
            switchFollow = requireView().findViewById(R.id.switchFollow);
            ColorHelper.setSwitchColor(getContext(), switchFollow);
            ((TextView) requireView().findViewById(R.id.tvNotificationToggleLabel)).setText(R.string.surveys_receive_notification);

            requireView().findViewById(R.id.pbAnswers).setVisibility(View.GONE);

            initBody();

            // Hidden until initAnswers finds an existing vote on an open survey.
            requireView().findViewById(R.id.tvEdit).setVisibility(View.GONE);
            requireView().findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until onSurveyAnswersResult re-enables it, so repeated taps cannot
                    // send duplicate requests. This resubmits the vote the user already holds
                    // (getUserVote), not the tentative selection, with the last flag false where
                    // the vote button passes true.
                    requireView().findViewById(R.id.tvEdit).setEnabled(false);
                    new VolleyFeedLoader(SurveyFragment.this, getContext()).registerSurveyVote(module.get_id(), page.get_id(), survey.get_id(), getUserVote(), false);
                }
            });

            requireView().findViewById(R.id.btnVote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until the answers reload re-enables it. Voting also subscribes the
                    // user to SURVEY_RESULT notifications for this survey.
                    requireView().findViewById(R.id.btnVote).setEnabled(false);
                    new VolleyFeedLoader(SurveyFragment.this, getContext()).registerSurveyVote(module.get_id(), page.get_id(), survey.get_id(), userAnswerId, true);
                    new VolleyFeedLoader(SurveyFragment.this, getContext()).setFollower(module.get_id(), "SURVEY_RESULT", "survey_id", survey.get_id());

                    UtilAnalytics.logEvent(getContext(), "SURVEY_VOTE");
                }
            });

            UtilAnalytics.logScreen(getContext(), "SURVEY", "survey_id", survey.get_id());
        } else {
            // A fetch is only possible when the module, page and survey id all exist; otherwise
            // there is nothing to show and the screen is left.
            if (module != null && page != null && requireArguments().getString("survey_id") != null) {
                loadingViewHelper = new LoadingViewHelper();
                loadingViewHelper.init(getContext(), getView(), module);
                loadingViewHelper.loading();
                new VolleyFeedLoader(this, getContext()).getSurvey(module.get_id(), page.get_id(), requireArguments().getString("survey_id"));
            } else {
                NavigationHelper.navigateUp(getContext());
            }
        }
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        // Becoming primary again reloads data the same way onResume does; losing primary status
        // only pauses the video.
        if (isPrimaryNavigationFragment) {
            resume();
        } else {
            if (videoPlayerHelper != null) {
                videoPlayerHelper.pause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();
    }

    /**
     * Answers are refetched on every resume so vote counts stay current. Followers are only
     * fetched while the end date is in the future, matching initBody, which hides the notification
     * toggle for closed surveys.
     */
    private void resume() {
        if (survey != null) {
            requireView().findViewById(R.id.pbAnswers).setVisibility(View.VISIBLE);
            new VolleyFeedLoader(this, getContext()).getSurveyAnswers(module.get_id(), page.get_id(), survey.get_id());
            if (survey.getEndDate().after(new Date())) {
                new VolleyFeedLoader(this, getContext()).getFollowers("survey_id", survey.get_id());
            }
        }
        if (videoPlayerHelper != null) {
            videoPlayerHelper.resume();
        }
    }

    /**
     * Requires survey to be non-null; init only calls this inside its survey != null branch.
     */
    private void initBody() {
        TextView tvName = requireView().findViewById(R.id.tvName);
        tvName.setText(survey.getTitle());

        String imageUrl = getImageUrl();
        SimpleDraweeView imgPhoto = requireView().findViewById(R.id.imgPhoto);
        if (imageUrl == null) {
            requireView().findViewById(R.id.rlImage).setVisibility(View.GONE);
        } else {
            // The photo count label is only set when there are at least two images.
            if (survey.getImages() != null && survey.getImages().size() > 1) {
                ((TextView) requireView().findViewById(R.id.tvImageCount)).setText(getString(R.string.common_photos_many, String.valueOf(survey.getImages().size())));
            }

            imgPhoto.setImageURI(imageUrl);
            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageViewer(v, survey.getImages());
                }
            });
        }

        TextView tvSub = requireView().findViewById(R.id.tvSub);
        // A closed survey hides the notification toggle and shows its image greyed out: saturation
        // 0 removes all colour and alpha 0.8 dims it.
        if (survey.getEndDate().before(new Date())) {
            tvSub.setText(R.string.surveys_closed);
            requireView().findViewById(R.id.llNotificationToggle).setVisibility(View.GONE);

            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

            imgPhoto.setColorFilter(filter);
            imgPhoto.setAlpha(0.8f);
        } else {
            tvSub.setText(getString(R.string.surveys_closes, DateHelper.getSimpleDateFormat(getContext(), survey.getEndDate())));
        }

        TextView tvBody = requireView().findViewById(R.id.tvBody);
        if (tvBody != null) {
            if (!TextUtils.isEmpty(survey.getBody())) {
                TextViewHelper.setLinkifiedText(tvBody, survey.getBody(), true);
            } else {
                tvBody.setVisibility(View.GONE);
            }
        }

        TextView externalButton = requireView().findViewById(R.id.btnExternalArticle);
        if (TextUtils.isEmpty(survey.getArticleUrl())) {
            externalButton.setVisibility(View.GONE);
        } else {
            requireView().findViewById(R.id.btnExternalArticle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onArticleExternal();
                }
            });
        }

        // Video URLs of five characters or fewer are ignored and no player is set up.
        if (survey.getVideoUrl() != null && survey.getVideoUrl().length() > 5) {
            videoPlayerHelper.init(survey.getVideoUrl());
        }

        TextView tvVotingType = requireView().findViewById(R.id.tvVotingType);
        String votingTypeString = getString(R.string.common_anonymous);
        if (survey.isPublicVoting()) {
            votingTypeString = getString(R.string.common_public);
        }
        // Builds "votes are" and the voting type through a two-argument separator string, so the
        // type word can be located below to make it bold.
        String votingTypeText = getString(R.string.common_separate_space, getString(R.string.common_votes_are), votingTypeString);

        // Only the voting type itself is shown in bold
        SpannableString votingTypeSpannableString = new SpannableString(votingTypeText);
        votingTypeSpannableString.setSpan(
                new StyleSpan(Typeface.BOLD),
                votingTypeText.indexOf(votingTypeString),
                votingTypeText.indexOf(votingTypeString) + votingTypeString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvVotingType.setText(votingTypeSpannableString);

        AdvertisementHelper.initAdvertisement(getContext(), getView(), module.get_id());
    }

    /**
     * Rebuilds the whole answer list from answers on every call. A non-null selectedAnswerId is a
     * tentative pick; it is stored in userAnswerId so the vote button submits it and later reloads
     * keep it highlighted.
     */
    private void initAnswers(String selectedAnswerId) {
        this.userAnswerId = selectedAnswerId;

        // With no tentative pick, both buttons are hidden; the vote button is shown again only by
        // an answer's click handler.
        if (selectedAnswerId == null) {
            requireView().findViewById(R.id.tvEdit).setVisibility(View.GONE);
            requireView().findViewById(R.id.btnVote).setVisibility(View.GONE);
        }

        // Editing is offered only when the user has voted and the end date has not passed.
        if (getUserVote() != null && survey.getEndDate().after(new Date())) {
            requireView().findViewById(R.id.tvEdit).setVisibility(View.VISIBLE);
        } else {
            requireView().findViewById(R.id.tvEdit).setVisibility(View.GONE);
        }

        LinearLayout llAnswers = this.requireView().findViewById(R.id.llAnswers);
        llAnswers.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SurveyAnswer answer : answers) {
            RelativeLayout rlAnswer = (RelativeLayout) inflater.inflate(R.layout.view_vote_answer, llAnswers, false);
            TextView tvAnswer = rlAnswer.findViewById(R.id.tvAnswer);
            tvAnswer.setTypeface(Typeface.DEFAULT);

            int backgroundColor = getResources().getColor(R.color.bg_label_blue_alpha);
            // The defaults are the unvoted look. The vote bar and bullet reuse the background RGB
            // at alpha 23 and 46 out of 255, which is about 9% and 18% opacity.
            int votesColor = Color.argb(23, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));

            int bulletColor = Color.argb(46, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
            int bulletBorderWidth = 7;
            int textColor = getResources().getColor(R.color.txtSecondary);
            int backgroundAlpha = 255;

            // Exactly one of four looks applies, in order: the tentative pick, the user's stored
            // vote, no vote yet (defaults), or a vote for another answer (greyed out).
            if (selectedAnswerId != null && selectedAnswerId.equalsIgnoreCase(answer.get_id())) {
                //User selected this option, lets make it stand out!
                backgroundColor = getResources().getColor(R.color.btnPrimaryBlue);
                votesColor = getResources().getColor(R.color.white);

                bulletColor = getResources().getColor(R.color.btnPrimaryBlue);
                bulletBorderWidth = 7;

                tvAnswer.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                // Only the tentative pick lowers the background image alpha, to 50 of 255.
                backgroundAlpha = 50;
            } else if (getUserVote() != null && getUserVote().equalsIgnoreCase(answer.get_id())) {
                //User voted for this option, lets make it stand out!
                backgroundColor = getResources().getColor(R.color.bg_label_blue_alpha);

                bulletColor = getResources().getColor(R.color.btnPrimaryBlue);
                bulletBorderWidth = 0;

                tvAnswer.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                textColor = getResources().getColor(R.color.txtBlue);
            } else if (getUserVote() == null) {
                //User didn't vote yet, keep the default look
            } else {
                //User voted for something else
                backgroundColor = getResources().getColor(R.color.bg_label_light_gray_alpha);

                bulletColor = getResources().getColor(R.color.bg_label_light_gray);
                bulletBorderWidth = 0;
            }

            SimpleDraweeView sdvBackground = rlAnswer.findViewById(R.id.sdvBackground);
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setCornersRadius(25f);
            sdvBackground.getHierarchy().setBackgroundImage(new RoundedColorDrawable(backgroundColor));
            sdvBackground.getHierarchy().setRoundingParams(roundingParams);
            sdvBackground.setImageAlpha(backgroundAlpha);

            // Result bars and percentages appear once the user has voted or the survey has ended;
            // before that the percentage text is hidden.
            if (getUserVote() != null || survey.getEndDate().before(new Date())) {
                SimpleDraweeView sdvVotes = rlAnswer.findViewById(R.id.sdvVotes);
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadius(25f);
                sdvVotes.getHierarchy().setBackgroundImage(new RoundedColorDrawable(backgroundColor));
                sdvVotes.getHierarchy().setRoundingParams(roundingParams);

                float scale = 0f;
                if (answer.memberships != null) {
                    // This answer's share of all votes. For example, 3 of 12 memberships gives
                    // 0.25, so the bar grows to a quarter of its width and the label counts up to
                    // 25%.
                    scale = (float) answer.memberships.length / (float) votesCount();
                }

                // Only the x axis scales, from 0 to the share, pivoting on the left edge and
                // vertical centre. fillAfter keeps the final width once the one-second animation
                // ends.
                ScaleAnimation animation = new ScaleAnimation(0f, scale, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1000);
                animation.setFillAfter(true);
                sdvVotes.startAnimation(animation);

                animateVoteCount(rlAnswer.findViewById(R.id.tvVotes), Math.round(scale * 100));
            } else {
                rlAnswer.findViewById(R.id.tvVotes).setVisibility(View.GONE);
            }

            TextView tvChevron = rlAnswer.findViewById(R.id.tvChevron);
            // The chevron only appears when tapping the row opens the respondents list, which
            // requires an existing vote and public voting.
            if (getUserVote() != null && survey.isPublicVoting()) {
                tvChevron.setTextColor(textColor);
            } else {
                tvChevron.setVisibility(View.GONE);
            }


            SimpleDraweeView sdvBullet = rlAnswer.findViewById(R.id.sdvBullet);
            roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
            roundingParams.setBorder(votesColor, bulletBorderWidth);
            sdvBullet.getHierarchy().setBackgroundImage(new RoundedColorDrawable(bulletColor));
            sdvBullet.getHierarchy().setRoundingParams(roundingParams);

            tvAnswer.setText(answer.title);

            // Before the user has voted on an open survey, a tap redraws the list with that answer
            // highlighted and reveals the vote button. After voting, or once closed, public
            // surveys open the respondents for that answer. Any other row gets no click handler.
            if (getUserVote() == null && survey.isOpen()) {
                rlAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initAnswers(answer.get_id());
                        requireView().findViewById(R.id.btnVote).setVisibility(View.VISIBLE);
                    }
                });
            } else if ((getUserVote() != null || survey.isClosed()) && survey.isPublicVoting()) {
                rlAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ActSurveyRespondents.class);
                        intent.putExtra("survey_id", survey.get_id());
                        intent.putExtra("answer_id", answer.get_id());
                        startActivity(intent);
                    }
                });
            }

            llAnswers.addView(rlAnswer);
        }
    }

    /**
     * Called with fetched answers. The list is stored even when the view is gone, but redrawing
     * and re-enabling the buttons disabled on click happen only while the view exists.
     */
    public void onSurveyAnswersResult(List<SurveyAnswer> answers) {
        this.answers = answers;

        if (getView() != null) {
            requireView().findViewById(R.id.pbAnswers).setVisibility(View.GONE);

            initAnswers(userAnswerId);

            requireView().findViewById(R.id.tvEdit).setEnabled(true);
            requireView().findViewById(R.id.btnVote).setEnabled(true);
        }
    }

    /**
     * Called after a vote is registered. It refetches answers so the new vote shows up and clears
     * the tentative pick, so the redraw uses the stored vote. The "voted" toast appears only when
     * changed is true.
     */
    public void surveyAnswerRegisterSuccess(boolean changed) {
        if (getView() == null) {
            return;
        }

        requireView().findViewById(R.id.pbAnswers).setVisibility(View.VISIBLE);
        new VolleyFeedLoader(this, getContext()).getSurveyAnswers(module.get_id(), page.get_id(), survey.get_id());
        userAnswerId = null;

        if (changed) {
            Toast.makeText(getContext(), R.string.common_voted, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label grows to 1.3x over one second and then eases back. Meanwhile the timer counts the
     * percentage up every 50 ms.
     */
    private void animateVoteCount(TextView textView, int percentage) {
        textView.animate().scaleX(1.3f).scaleY(1.3f).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                textView.animate().scaleX(1f).scaleY(1f);
            }
        });

        new CountDownTimer(1000, 50) {
            public void onTick(long millisUntilFinished) {
                // The shown value is the percentage scaled by elapsed time. For example, with 40
                // and 500 ms left, 40 × 0.5 shows 20%.
                String text = Math.round(percentage * ((1000 - millisUntilFinished) / 1000.0)) + "%";
                textView.setText(text);
            }

            public void onFinish() {
                // The final tick may fall short of the full second, so onFinish writes the exact
                // value.
                String text = percentage + "%";
                textView.setText(text);
            }
        }.start();
    }

    /**
     * Total votes across all answers. A null list or null membership arrays count as zero.
     */
    private int votesCount() {
        int count = 0;
        if (answers != null) {
            for (SurveyAnswer answer : answers) {
                if (answer.memberships != null) {
                    count = count + answer.memberships.length;
                }
            }
        }

        return count;
    }


    /**
     * Finds the first answer whose memberships contain the current user's membership id, compared
     * case-insensitively. Returns null when there is no membership or no match. It is recomputed
     * from answers on every call.
     */
    private String getUserVote() {
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null) {
            for (SurveyAnswer answer : answers) {
                if (answer.memberships != null) {
                    for (SurveyAnswer.SurveyAnswersMembership membership : answer.memberships) {
                        if (membership._id.equalsIgnoreCase(meMembership.get_id())) {
                            return answer.get_id();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Callback after the survey request. init reads the survey from DataController again and
     * builds the screen, and resume then loads answers and followers.
     */
    public void onSurveyResult() {
        init();
        resume();
    }

    /**
     * Uses the first image in large size. Returns null when there is no survey or no images, which
     * makes initBody hide the image block.
     */
    private String getImageUrl() {
        if (survey != null) {
            if (survey.getImages() != null && survey.getImages().size() > 0) {
                return ImageHelper.getLargeImageById(getContext(), survey.getImages().get(0).get_id());
            }
        }

        return null;
    }

    public void onFollowerResult(List<Follower> followers) {
        Membership meMembership = DataController.getInstance().getMeMembership();
        // The switch starts checked only when a follower record exists and the user's membership
        // has push enabled. The first follower's id is kept for a later delete.
        if (followers != null && !followers.isEmpty() && meMembership != null && meMembership.getPreferences() != null && meMembership.getPreferences().isPushEnabled()) {
            follower_id = followers.get(0).get_id();
            switchFollow.setChecked(true);
        } else {
            switchFollow.setChecked(false);
        }
        switchFollow.setEnabled(true);

        switchFollow.setOnCheckedChangeListener((buttonView, checked) -> {
            // Disabled while a request runs. It is re-enabled by onSetFollowerResult,
            // onDeleteFollowerResult, or the error callback, which also reverts the check.
            switchFollow.setEnabled(false);
            if (checked) {
                VolleyFeedLoader.SocieVolleyFeedListener<KeyId> successListener = new VolleyFeedLoader.SocieVolleyFeedListener<KeyId>() {
                    @Override
                    public void onResponse(KeyId data) {
                        onSetFollowerResult(data.get_id());
                    }
                };

                NotificationHelper.enableNotifications(getContext(), module.get_id(), "SURVEY_RESULT", "survey_id", survey.get_id(), successListener, (volleyError) -> {
                    switchFollow.setChecked(false);
                    switchFollow.setEnabled(true);
                });
            } else {
                new VolleyFeedLoader(this, getContext()).deleteFollower(follower_id);
            }
        });
    }

    /**
     * Success callback for creating a follower: stores the new id so turning the switch off can
     * delete it.
     */
    public void onSetFollowerResult(String follower_id) {
        this.follower_id = follower_id;
        switchFollow.setChecked(true);
        switchFollow.setEnabled(true);

        UtilAnalytics.logEvent(getContext(), "SURVEY_FOLLOW");
    }

    /**
     * Success callback for removing the follower: clears the stored id and unchecks the switch.
     */
    public void onDeleteFollowerResult() {
        follower_id = null;
        switchFollow.setChecked(false);
        switchFollow.setEnabled(true);

        UtilAnalytics.logEvent(getContext(), "SURVEY_UNFOLLOW");
    }

    private void onArticleExternal() {
        ActionHelper.openUrlExternal(getContext(), survey.getArticleUrl(), "ARTICLE_URL_OPENED", "survey_id", survey.get_id());
    }

    /**
     * Shows the images in a media viewer dialog under the child fragment manager; with null images
     * nothing opens.
     */
    public void openImageViewer(View view, List<KeyId> images) {
        Bundle extras = new Bundle();
        if (images != null) {
            MediaViewerFragment
                    .newInstance(new ArrayList<>(images))
                    .show(getChildFragmentManager(), "MEDIA_VIEWER");

            extras.putParcelableArrayList("keyIds", new ArrayList<>(images));
        }
    }

    /**
     * A 404 shows "not found" and anything else a generic failure. In both cases the screen
     * navigates up, and the toast is skipped when there is no context.
     */
    public void requestFailed(int statusCode) {
        if (getContext() != null) {
            if (statusCode == 404) {
                Toast.makeText(getContext(), R.string.common_not_found, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.common_request_failed, Toast.LENGTH_LONG).show();
            }
        }
        NavigationHelper.navigateUp(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video is paused when leaving the foreground and torn down on stop; resume calls the
        // player's resume when returning.
        videoPlayerHelper.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        videoPlayerHelper.destroyView();
    }
}
