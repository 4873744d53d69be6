package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import nl.alvinor.socie.act.tennis.ActAllUnitedCheckInScanner;
import nl.alvinor.socie.fragment.FragmentTennisLadderLeagueStandings;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.model.partners.allunited.LadderLeagueStanding;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityGetInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterManyInput;
import nl.alvinor.socie.model.partners.allunited.check_in.AllUnitedCheckInPostBody;
import nl.alvinor.socie.model.partners.allunited.check_in.AllUnitedCheckInStatus;
import nl.alvinor.socie.model.post.PostBodyAllUnited;
import nl.alvinor.socie.module.allunited.ladderleagues.TennisLadderLeagueMatchesFragment;
import nl.alvinor.socie.module.allunited_competitions.CompetitionMatchFormResponse;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.CompetitionResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.detail.DetailTeamFragment;
import nl.alvinor.socie.util.UtilServer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Issues AllUnited requests on one shared static Volley queue and sends each parsed result to the
 * single `listener`. The caller must set `volleyRequestQueue`, `headers`, `community_id` and
 * `listener` before any call, because none of the methods check them for null.
 */
public class VolleyFeedLoader {
    private static RequestQueue volleyRequestQueue;
    private Map<String, String> headers;
    private Object listener;
    private String community_id;

    /**
     * Generic callback used by the shift, activity and competition results, which test the
     * listener with instanceof. Several different result types can arrive through the same
     * `onResponse`, so implementers must check the runtime type of the response.
     */
    public interface VolleyFeedListener<E> {
        void onResponse(E response);

        void onRequestFailed(int requestCode, ErrorMessage message);
    }

    /**
     * Posts scanned QR data for check-in. If the request cannot be built, the failure is recorded
     * and logged, and no callback fires.
     */
    public void checkInAllUnitedQrCode(String qrData) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_check_in/";

        AllUnitedCheckInPostBody checkIn = new AllUnitedCheckInPostBody();
        checkIn.qrData = qrData;

        try {
            // The body-carrying GsonRequest constructor can throw a checked exception, which is
            // why every POST here is wrapped in try/catch.
            GsonRequest<AllUnitedCheckInStatus> request = new GsonRequest<>(Request.Method.POST, url, AllUnitedCheckInStatus.class,
                    headers, checkIn, resultAllUnitedCheckInQrCode(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<AllUnitedCheckInStatus> resultAllUnitedCheckInQrCode() {
        return status -> {
            Log.i("VolleyFeedLoader", "AllUnitedQrCode fetched");

            // The exact class is compared, so a subclass of ActAllUnitedCheckInScanner does not
            // receive the result. A null listener throws here on the main thread.
            if (listener.getClass() == ActAllUnitedCheckInScanner.class) {
                ((ActAllUnitedCheckInScanner) listener).onAllUnitedCheckInResult(status);
            }
        };
    }

    /**
     * Posts the group's activity, category and team codes and caches the resulting team under the
     * group's `_id`.
     */
    public void getAllUnitedTeam(AppendedGroup group) {

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_team/";
        Object allUnitedTeamInput = new Object() {
            public final String activityCode = group.activityCode;
            public final String activityCatCode = group.activityCatCode;
            public final String teamCode = group.teamCode;
        };

        try {
            GsonRequest<AllUnitedTeam> request = new GsonRequest<>(Request.Method.POST, url, AllUnitedTeam.class,
                    headers, allUnitedTeamInput, resultAllUnitedTeam(group._id), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<AllUnitedTeam> resultAllUnitedTeam(String groupId) {
        return team -> {
            Log.i("VolleyFeedLoader", "AllUnitedTeam fetched");

            // The team is cached before the listener is told, so a listener that reads
            // DataController already sees it.
            DataController.getInstance().addAllUnitedTeam(groupId, team);

            // Only an exact DetailTeamFragment is notified. For any other listener the response
            // only updates the cache.
            if (listener.getClass() == DetailTeamFragment.class) {
                ((DetailTeamFragment) listener).getAllunitedTeamResult(team);
            }
        };
    }

    /**
     * A null group sends nothing and gives no callback. `favorite` is sent as `register`, where
     * true registers and false unregisters.
     */
    public void setAllUnitedFavorite(AppendedGroup group, boolean favorite) {
        if (group == null) {
            return;
        }

        String url = UtilServer.getHost() + "communities/" + community_id + "/allunited_favorite/";
        PostBodyAllUnited postBody = new PostBodyAllUnited();
        // The favorite is tied to the current user's membership reference taken from
        // DataController.
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        postBody.register = favorite;
        postBody.activitycode = group.activityCode;
        postBody.activitycatcode = group.activityCatCode;
        postBody.teamcode = group.teamCode;

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, postBody,
                    resultAllUnitedFavorite(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Void> resultAllUnitedFavorite() {
        return response -> {
            Log.i("VolleyFeedLoader", "AllUnitedFavorite done");

            if (listener.getClass() == DetailTeamFragment.class) {
                ((DetailTeamFragment) listener).onAllunitedFavoriteResult();
            }
        };
    }

    /**
     * Plain GET. Unlike the POST methods there is no try/catch, so an exception while building the
     * request propagates to the caller.
     */
    public void getLadderLeagueStanding(String moduleId, String taskId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_ladder_leagues/" + taskId;

        GsonRequest<LadderLeagueStanding> gsonRequest = new GsonRequest<>(url, LadderLeagueStanding.class, headers, resultLadderLeagueStanding(), resultErrorListener(url));
        volleyRequestQueue.add(gsonRequest);
    }

    private Response.Listener<LadderLeagueStanding> resultLadderLeagueStanding() {
        return object -> {
            Log.d("VolleyFeedLoader", object.getClass().getSimpleName() + " fetched");

            // The standing is cached first, then offered to either fragment type. Both checks run,
            // but a listener can match at most one exact class.
            DataController.getInstance().addLadderLeagueStanding(object);

            if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                ((FragmentTennisLadderLeagueStandings) listener).getLadderLeagueStandingResult(object);
            }

            if (listener.getClass() == TennisLadderLeagueMatchesFragment.class) {
                ((TennisLadderLeagueMatchesFragment) listener).onLadderLeagueStandingResult(object);
            }
        };
    }

    /**
     * No membership reference of the current user is added here, only the two references passed
     * in.
     */
    public void registerLadderLeagueChallenge(String taskId, String externalReferenceChallenger, String externalReferenceChallenged) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + taskId + "/challenge";
        PostBodyAllUnited postBody = new PostBodyAllUnited();
        postBody.externalReferenceChallenger = externalReferenceChallenger;
        postBody.externalReferenceChallenged = externalReferenceChallenged;

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody,
                    resultRegisterLadderLeagueChallenge(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterLadderLeagueChallenge() {
        return response -> {
            Log.i("VolleyFeedLoader", "Ladder League challenge done");

            if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                ((FragmentTennisLadderLeagueStandings) listener).onChallengeSuccess();
            }
        };
    }

    public void registerLadderLeagueScore(String taskId, String matchId, String scoreChallenger, String scoreChallenged) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/ladder_leagues/" + taskId + "/score";
        PostBodyAllUnited postBody = new PostBodyAllUnited();
        // The score is submitted on behalf of the current user's membership, along with the match
        // and both score strings.
        postBody.externalReference = DataController.getInstance().getUserMembershipExternalReference();
        postBody.matchId = matchId;
        postBody.scoreChallenger = scoreChallenger;
        postBody.scoreChallenged = scoreChallenged;

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, postBody,
                    resultRegisterLadderLeagueScore(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    private Response.Listener<Object> resultRegisterLadderLeagueScore() {
        return response -> {
            Log.i("VolleyFeedLoader", "Ladder League score done");

            if (listener.getClass() == FragmentTennisLadderLeagueStandings.class) {
                ((FragmentTennisLadderLeagueStandings) listener).onScoreSuccess();
            }
        };
    }

    /**
     * Fetches the shifts for the whole calendar month that contains `dateTime`.
     */
    public void getAllUnitedShifts(String moduleId, DateTime dateTime) {
        // Midnight of day 1 is computed in the input's own zone and then shifted to UTC, so the
        // instant stays the same but is printed as UTC. For example, local midnight at UTC+2 is
        // sent as 22:00 on the previous day.
        DateTime from = dateTime.withDayOfMonth(1)
                .withTimeAtStartOfDay()
                .withZone(DateTimeZone.UTC);
        // getMaximumValue gives that month's length, including 29 for a leap February. Only the
        // hour and minute are set, so the seconds and milliseconds of `dateTime` carry over into
        // `until`.
        DateTime until = dateTime.withDayOfMonth(dateTime.dayOfMonth().getMaximumValue())
                .withHourOfDay(23)
                .withMinuteOfHour(59)
                .withZone(DateTimeZone.UTC);

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts";
        if (from != null) {
            // The pattern prints a literal 'Z'. This is correct only because the value was
            // converted to UTC just above.
            url += ("?from=" + from.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        }
        if (until != null) {
            if (from == null) {
                url += ("?until=" + until.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            } else {
                url += ("&until=" + until.toString("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            }
        }

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedShift[].class, headers,
                onGetAllUnitedShiftsResult(), resultErrorListener(url)));
    }

    private Response.Listener<AllUnitedShift[]> onGetAllUnitedShiftsResult() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched: " + results.length);

            // Shifts are cached before the listener is called, so listeners reading DataController
            // see the new month.
            DataController.getInstance().addAllUnitedShifts(results);
            // Generic listeners get the raw array, which may be empty. Listeners that do not
            // implement VolleyFeedListener only get the cache update.
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

    public void getAllUnitedShift(String moduleId, String shiftId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/" + shiftId;

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedShift.class, headers,
                onGetAllUnitedShiftResult(), resultErrorListener(url)));
    }

    private Response.Listener<AllUnitedShift> onGetAllUnitedShiftResult() {
        return result -> {
            Log.d("VolleyFeedLoader", result.getClass().getSimpleName() + " fetched");

            DataController.getInstance().addAllUnitedShift(result);
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(result);
            }
        };
    }

    /**
     * Registration sends the shift's date and code. Its result goes through
     * onRegisterAllUnitedShift, as take-over and release also do.
     */
    public void registerAllUnitedShift(String moduleId, AllUnitedShift shift) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/register";
        Object allUnitedShiftInput = new Object() {
            final String date = shift.getDate();
            final String code = shift.getCode();
        };

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, allUnitedShiftInput,
                    onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Shared by register, take-over and release. The listener cannot tell from the response which
     * of the three finished.
     */
    private Response.Listener<Object> onRegisterAllUnitedShift() {
        return response -> {
            Log.i("VolleyFeedLoader", "AllUnited Shift (un)registration done");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Take-over identifies the slot by the shift's date and code plus the volunteer's function id.
     */
    public void takeOverAllUnitedShift(String moduleId, AllUnitedShift shift, AllUnitedShiftVolunteer volunteer) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/take_over";
        Object allUnitedShiftTakeOverInput = new Object() {
            final String date = shift.getDate();
            final String code = shift.getCode();
            final String functionId = volunteer.getFunctionId();
        };

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, allUnitedShiftTakeOverInput,
                    onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    /**
     * Release sends only the volunteer's function id, with no shift date or code.
     */
    public void releaseAllUnitedShift(String moduleId, AllUnitedShiftVolunteer volunteer) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_shifts/release";
        Object allUnitedShiftReleaseInput = new Object() {
            final String functionId = volunteer.getFunctionId();
        };

        try {
            GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, url, Object.class, headers, allUnitedShiftReleaseInput,
                    onRegisterAllUnitedShift(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
        }
    }

    public void getAllUnitedActivities(String moduleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activities";

        volleyRequestQueue.add(new GsonRequest<>(url, AllUnitedActivity[].class, headers,
                onGetAllUnitedActivities(), resultErrorListener(url)));
    }

    private Response.Listener<AllUnitedActivity[]> onGetAllUnitedActivities() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched: " + results.length);

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

    /**
     * The activity is fetched by POSTing its id rather than by a GET path. If the request cannot
     * be built, it is dropped without logging or a callback.
     */
    public void getAllUnitedActivity(String moduleId, String id) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activity";
        AllUnitedActivityGetInput getInput = new AllUnitedActivityGetInput();
        getInput.activityId = id;

        try {
            GsonRequest<AllUnitedActivity> request = new GsonRequest<>(Request.Method.POST, url, AllUnitedActivity.class, headers, getInput,
                    onGetAllUnitedActivity(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException ignored) {
        }
    }

    private Response.Listener<AllUnitedActivity> onGetAllUnitedActivity() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * The input is sent as given. A build failure is silently ignored, so the listener then gets
     * neither a success nor an error.
     */
    public void registerAllUnitedActivity(String moduleId, AllUnitedActivityRegisterInput input) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activities/register";

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, input,
                    onRegisterAllUnitedActivity(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException ignored) {
        }
    }

    /**
     * `response` is a Void result, so listeners receive a null-typed completion signal and no
     * data.
     */
    private Response.Listener<Void> onRegisterAllUnitedActivity() {
        return response -> {
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Builds one register input per attendant of the activity, all sharing `activity.id`. A null
     * `attendants` array throws before any request is made. An empty array sends an empty list.
     */
    public void registerAllUnitedActivityMany(String moduleId, AllUnitedActivity activity) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + moduleId + "/allunited_activities/register/many";
        Collection<AllUnitedActivityRegisterInput> attendants = new ArrayList<>();
        for (AllUnitedActivityAttendance attendance : activity.attendants) {
            AllUnitedActivityRegisterInput _input = new AllUnitedActivityRegisterInput();
            _input.activityId = activity.id;
            _input.functionId = attendance.functionId;
            _input.attendanceId = attendance.attendanceId;
            _input.externalReference = attendance.externalReference;
            // The trainer category and comment of each attendance are sent as the input's
            // `category` and `comment`.
            _input.category = attendance.trainerCategory;
            _input.comment = attendance.trainerComment;
            attendants.add(_input);
        }
        AllUnitedActivityRegisterManyInput input = new AllUnitedActivityRegisterManyInput();
        // The array is sized to the attendant count, so toArray fills it exactly with the inputs
        // in loop order.
        input.attendants = attendants.toArray(new AllUnitedActivityRegisterInput[activity.attendants.length]);

        try {
            GsonRequest<Void> request = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, input,
                    onRegisterAllUnitedActivityMany(), resultErrorListener(url));
            volleyRequestQueue.add(request);
        } catch (IOException ignored) {
        }
    }

    private Response.Listener<Void> onRegisterAllUnitedActivityMany() {
        return response -> {
            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Does nothing, with no callback, when the community has no ALLUNITED_COMPETITIONS module. The
     * module's id forms part of the path.
     */
    public void getAllUnitedCompetitions() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
        if (module == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competitions";

        volleyRequestQueue.add(new GsonRequest<>(url, CompetitionResponse[].class, headers,
                onGetAllUnitedCompetitions(), resultErrorListener(url)));
    }

    private Response.Listener<CompetitionResponse[]> onGetAllUnitedCompetitions() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

    /**
     * Same module guard as above. Match forms are requested for the current user, whose membership
     * reference is passed as the `contactId` query value without encoding.
     */
    public void getAllUnitedCompetitionMatchForms() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
        if (module == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_contact_matchforms?contactId=" + DataController.getInstance().getUserMembershipExternalReference();

        volleyRequestQueue.add(new GsonRequest<>(url, CompetitionMatchFormResponse.class, headers,
                onGetAllUnitedCompetitionMatchForms(), resultErrorListener(url)));
    }

    private Response.Listener<CompetitionMatchFormResponse> onGetAllUnitedCompetitionMatchForms() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(response);
            }
        };
    }

    /**
     * Same module guard as above. Clubs are returned as an array to a generic listener only.
     */
    public void getAllUnitedCompetitionClubs() {
        Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
        if (module == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_clubs";

        volleyRequestQueue.add(new GsonRequest<>(url, CompetitionsClubResponse[].class, headers,
                onGetAllUnitedCompetitionClubs(), resultErrorListener(url)));
    }

    private Response.Listener<CompetitionsClubResponse[]> onGetAllUnitedCompetitionClubs() {
        return results -> {
            Log.d("VolleyFeedLoader", results.getClass().getSimpleName() + " fetched");

            if (this.listener instanceof VolleyFeedListener) {
                ((VolleyFeedListener) this.listener).onResponse(results);
            }
        };
    }

}
