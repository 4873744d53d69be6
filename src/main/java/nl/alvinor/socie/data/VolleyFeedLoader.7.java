package nl.alvinor.socie.data;
import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.act.tennis.KnltbClubFragment;
import nl.alvinor.socie.act.tennis.KnltbSearchFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamFragment;
import nl.alvinor.socie.act.tennis.KnltbTeamMatchFragment;
import nl.alvinor.socie.act.tennis.KnltbTournamentFragment;
import nl.alvinor.socie.fragment.FragmentHockeyDwf;
import nl.alvinor.socie.fragment.FragmentKnltb;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;
import nl.alvinor.socie.fragment.FragmentKnltbPlayerOverview;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.partners.allunited.AllUnitedMembershipCardResponse;
import nl.alvinor.socie.model.partners.allunited.HockeyDwf;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.model.post.PostBodyKnltb;
import nl.alvinor.socie.model.tennis.KnltbClub;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.model.tennis.KnltbTeamMatch;
import nl.alvinor.socie.model.tennis.KnltbTeamMatchResult;
import nl.alvinor.socie.model.tennis.KnltbTeamProgram;
import nl.alvinor.socie.model.tennis.KnltbTeamStanding;
import nl.alvinor.socie.model.tennis.KnltbTournament;
import nl.alvinor.socie.model.tennis.KnltbTournamentMatch;
import nl.alvinor.socie.model.tennis.TennisCourtMembership;
import nl.alvinor.socie.model.tennis.TennisCourts;
import nl.alvinor.socie.model.tennis.TennisDay;
import nl.alvinor.socie.util.UtilServer;

/**
 * Issues the community's partner requests through one shared Volley queue and hands each result to
 * the single attached listener. The KNLTB calls also cache results in DataController before
 * notifying; the v2 calls only forward.
 */
public class VolleyFeedLoader {

    /**
     * Static, so every loader instance enqueues on the same queue; it must be set before any
     * request method runs, or the add call fails.
     */
    private static RequestQueue volleyRequestQueue;

    private String community_id;

    private Map<String, String> headers;

    /**
     * Untyped on purpose of the shown dispatch: the older callbacks match it by exact class, the
     * v2 callbacks by VolleyFeedListener. It must be non-null when a KNLTB or hockey result
     * arrives, because those callbacks call getClass on it.
     */
    private Object listener;

    /**
     * Callback contract for the v2 requests; the type argument must match the response class of
     * the request the listener issued.
     */
    public interface VolleyFeedListener<E> {
        void onResponse(E response);
        void onRequestFailed(int errorCode, ErrorMessage errorMessage);
    }

    private Response.Listener<KnltbPlayer[]> getKnltbFavoritePlayersResult() {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Favorite Players result");

            DataController.getInstance().setKnltbFavoritePlayers(Arrays.asList(response));

            // Dispatch compares the exact runtime class, so a subclass of FragmentKnltbFavorites
            // is not notified; the cache is still updated first, so the data is kept whichever
            // screen is attached.
            if (listener.getClass() == FragmentKnltbFavorites.class) {
                FragmentKnltbFavorites fragment = (FragmentKnltbFavorites) listener;
                fragment.onFavoritePlayersResult(Arrays.asList(response));
            }
        };
    }

    //KNLTB
    public void getKnltbPlayers(String playerNumber, String playerName) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_players";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;
        body.playerName = playerName;

        // Building the POST body can throw; the failure is logged and reported to Crashlytics and
        // no request is queued, so the listener is never called back for it.
        try {
            GsonRequest<KnltbPlayer[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbPlayer[].class,
                    headers,
                    body,
                    getKnltbPlayersResult(playerNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbPlayer[]> getKnltbPlayersResult(String playerNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Players result");

            // A search by name alone has no player number to key the cache on, so the result only
            // goes to the listener and is not stored.
            if (playerNumber != null) {
                DataController.getInstance().setKnltbPlayers(playerNumber, Arrays.asList(response));
            }

            // Only FragmentKnltb and KnltbSearchFragment receive player results; any other
            // listener gets nothing, although the request has already run.
            if (listener.getClass() == FragmentKnltb.class) {
                FragmentKnltb fragment = (FragmentKnltb) listener;
                fragment.onKnltbPlayersResult(Arrays.asList(response));
            }else if(listener.getClass() == KnltbSearchFragment.class){
                KnltbSearchFragment fragment = (KnltbSearchFragment) listener;
                fragment.onKnltbPlayersResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbPlayerTeams(String playerNumber) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_teams";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;

        try {
            GsonRequest<KnltbTeam[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeam[].class,
                    headers,
                    body,
                    getKnltbPlayerTeamsResult(playerNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Unlike player search, the player number is used as the cache key even when null.
     */
    private Response.Listener<KnltbTeam[]> getKnltbPlayerTeamsResult(String playerNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Player Teams result");

            DataController.getInstance().setKnltbTeams(playerNumber, Arrays.asList(response));

            if (listener.getClass() == FragmentKnltbPlayerOverview.class) {
                FragmentKnltbPlayerOverview fragment = (FragmentKnltbPlayerOverview) listener;
                fragment.onKnltbPlayerTeamsResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbPlayerTournaments(String playerNumber) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournaments";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;

        try {
            GsonRequest<KnltbTournament[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTournament[].class,
                    headers,
                    body,
                    getKnltbPlayerTournamentsResult(playerNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTournament[]> getKnltbPlayerTournamentsResult(String playerNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Player Tournament result");

            DataController.getInstance().setKnltbTournaments(playerNumber, Arrays.asList(response));

            if (listener.getClass() == FragmentKnltbPlayerOverview.class) {
                FragmentKnltbPlayerOverview fragment = (FragmentKnltbPlayerOverview) listener;
                fragment.onKnltbPlayerTournamentsResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbPlayerTournamentMatches(String playerNumber, String tournamentId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_player_tournament_matches";

        PostBodyKnltb body = new PostBodyKnltb();
        body.tennisBondsnummer = playerNumber;
        body.tournamentId = tournamentId;

        try {
            GsonRequest<KnltbTournamentMatch[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTournamentMatch[].class,
                    headers,
                    body,
                    getKnltbPlayerTournamentMatchesResult(tournamentId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * The cache key is the tournament id, not the player number, so results for the same
     * tournament requested for different players overwrite each other.
     */
    private Response.Listener<KnltbTournamentMatch[]> getKnltbPlayerTournamentMatchesResult(String tournamentId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Player Tournament match result");

            DataController.getInstance().setKnltbTournamentMatches(tournamentId, Arrays.asList(response));

            if (listener.getClass() == KnltbTournamentFragment.class) {
                KnltbTournamentFragment fragment = (KnltbTournamentFragment) listener;
                fragment.onKnltbPlayerTournamentMatchesResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Serves both a single-team lookup and a club's team list from one endpoint.
     */
    public void getKnltbTeams(String teamId, String clubNumber) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_teams";

        PostBodyKnltb body = new PostBodyKnltb();
        // Either filter may be null; a null one is left unset in the body, and the same two values
        // are passed to the result listener to decide how the response is cached.
        if (teamId != null) {
            body.teamId = teamId;
        }

        if (clubNumber != null) {
            body.clubNumber = clubNumber;
        }

        try {
            GsonRequest<KnltbTeam[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeam[].class,
                    headers,
                    body,
                    getKnltbTeamsResult(teamId, clubNumber),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Cache update happens before dispatch, and both KnltbTeamFragment and KnltbClubFragment get
     * the same list regardless of which filter was used.
     */
    private Response.Listener<KnltbTeam[]> getKnltbTeamsResult(String teamId, String clubNumber) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Teams result");

            // A single-element response with a teamId is cached as that team; otherwise, when a
            // clubNumber was given, the whole array is cached as the club's teams. A teamId call
            // that returns zero or several teams is not cached at all, even if clubNumber is also
            // set.
            if (teamId != null && response.length == 1) {
                DataController.getInstance().setKnltbTeam(teamId, response[0]);
            } else if (clubNumber != null) {
                DataController.getInstance().setKnltbClubTeams(clubNumber, Arrays.asList(response));
            }

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamsResult(Arrays.asList(response));
            }else if(listener.getClass() == KnltbClubFragment.class){
                KnltbClubFragment fragment = (KnltbClubFragment) listener;
                fragment.onKnltbTeamsResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbTeamStandings(String departmentId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_standings";

        PostBodyKnltb body = new PostBodyKnltb();
        body.departmentId = departmentId;

        try {
            GsonRequest<KnltbTeamStanding[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamStanding[].class,
                    headers,
                    body,
                    getKnltbTeamStandingsResult(departmentId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeamStanding[]> getKnltbTeamStandingsResult(String departmentId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team standings result");

            DataController.getInstance().setKnltbTeamStandings(departmentId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamStandingsResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbTeamMatches(String teamId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_matches";

        PostBodyKnltb body = new PostBodyKnltb();
        body.teamId = teamId;

        try {
            GsonRequest<KnltbTeamMatch[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamMatch[].class,
                    headers,
                    body,
                    getKnltbTeamMatchesResult(teamId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeamMatch[]> getKnltbTeamMatchesResult(String teamId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team matches result");

            // Matches are stored as the team's played matches, separate from the program stored by
            // getKnltbTeamProgramResult.
            DataController.getInstance().setKnltbTeamMatchesPlayed(teamId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamMatchesResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbTeamProgram(String teamId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_program";

        PostBodyKnltb body = new PostBodyKnltb();
        body.teamId = teamId;

        try {
            GsonRequest<KnltbTeamProgram[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamProgram[].class,
                    headers,
                    body,
                    getKnltbTeamProgramResult(teamId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    private Response.Listener<KnltbTeamProgram[]> getKnltbTeamProgramResult(String teamId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team program result");

            // The program is stored under a different setter than played matches for the same
            // teamId, so the two lists do not overwrite each other.
            DataController.getInstance().setKnltbTeamMatchesProgram(teamId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamFragment.class) {
                KnltbTeamFragment fragment = (KnltbTeamFragment) listener;
                fragment.onKnltbTeamProgramResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbClubs(String number, String name) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_clubs";

        PostBodyKnltb body = new PostBodyKnltb();
        // The number takes precedence: when both are given the name is not sent. When both are
        // null the body carries neither field.
        if (number != null) {
            body.clubNumber = number;
        } else {
            body.clubName = name;
        }

        try {
            GsonRequest<KnltbClub[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbClub[].class,
                    headers,
                    body,
                    getKnltbClubsResult(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Club results are cached with no key, so each search replaces the previous club list whether
     * it came from a number or a name lookup.
     */
    private Response.Listener<KnltbClub[]> getKnltbClubsResult() {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Clubs result");

            DataController.getInstance().setKnltbClubs(Arrays.asList(response));

            if (listener.getClass() == KnltbSearchFragment.class) {
                KnltbSearchFragment fragment = (KnltbSearchFragment) listener;
                fragment.onKnltbClubsResult(Arrays.asList(response));
            }else if(listener.getClass() == KnltbClubFragment.class){
                KnltbClubFragment fragment = (KnltbClubFragment) listener;
                fragment.onKnltbClubsResult(Arrays.asList(response));
            }
        };
    }

    public void getKnltbTeamMatchResults(String teamId, String matchId) {
        String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_team_match_results";

        PostBodyKnltb body = new PostBodyKnltb();
        body.teamId = teamId;
        body.matchId = matchId;

        try {
            GsonRequest<KnltbTeamMatchResult[]> request = new GsonRequest<>(
                    Request.Method.POST,
                    url,
                    KnltbTeamMatchResult[].class,
                    headers,
                    body,
                    getKnltbTeamMatchResultsResult(matchId),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    /**
     * Results are keyed by match id only; the team id is sent to the server but not used for
     * caching.
     */
    private Response.Listener<KnltbTeamMatchResult[]> getKnltbTeamMatchResultsResult(String matchId) {
        return response -> {
            Log.d("VolleyFeedLoader", "Knltb Team match results result");

            DataController.getInstance().setKnltbTeamMatchResults(matchId, Arrays.asList(response));

            if (listener.getClass() == KnltbTeamMatchFragment.class) {
                KnltbTeamMatchFragment fragment = (KnltbTeamMatchFragment) listener;
                fragment.onKnltbTeamMatchesResult(Arrays.asList(response));
            }
        };
    }

    /**
     * Generic listener for the v2 endpoints: it forwards any response type unchecked through the
     * raw VolleyFeedListener, so the attached listener must expect the type of the request that
     * was sent. A listener that does not implement VolleyFeedListener silently drops the result.
     */
    private class SocieResponseListener<T> implements Response.Listener<T> {
        @Override
        public void onResponse(T response) {
            if (listener instanceof VolleyFeedListener){
                ((VolleyFeedListener) listener).onResponse(response);
            }
        }
    }

    public void getKnltbMembershipCard() {
        // The v2 GET requests use the constructor without a method or body, so they queue without
        // the try block used by the POST calls.
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/knltb/membership_card";

        GsonRequest<AllUnitedMembershipCardResponse> request = new GsonRequest<>(
                url,
                AllUnitedMembershipCardResponse.class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }

    public void getAllUnitedMembershipCard() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_membership_card";

        GsonRequest<AllUnitedMembershipCardResponse> request = new GsonRequest<>(
                url,
                AllUnitedMembershipCardResponse.class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }

    public void getAllUnitedCourtStatus() {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        GsonRequest<AppAllUnitedCourtStatus> request = new GsonRequest<>(
                url,
                AppAllUnitedCourtStatus.class,
                headers,
                new SocieResponseListener<>(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }

    /**
     * A PATCH whose listener is typed Void, so the VolleyFeedListener receives whatever the
     * request yields for a Void response rather than a court status.
     */
    public void patchAllUnitedCourtStatus(AppAllUnitedCourtStatusInput input) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/allunited_court_status";

        try {
            GsonRequest<Void> request = new GsonRequest<>(
                    Request.Method.PATCH,
                    url,
                    Void.class,
                    headers,
                    input,
                    new SocieResponseListener<>(),
                    resultErrorListener(url)
            );
            volleyRequestQueue.add(request);
        } catch (IOException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("VolleyFeedLoader", "ERROR: " + ex.getMessage());
        }
    }

    // HOCKEY
    public void getHockeyDwfUrl() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/hockey_dwf";
        // The user's membership external reference is added as a query parameter; the hockey and
        // tennis day endpoints depend on it to identify the member.
        String reference = DataController.getInstance().getUserMembershipExternalReference();
        url = UtilServer.addUrlParam(url, "externalReference", reference);

        GsonRequest<HockeyDwf> request = new GsonRequest<>(
                url,
                HockeyDwf.class,
                headers,
                resultHockeyDwfUrl(),
                resultErrorListener(url)
        );

        volleyRequestQueue.add(request);
    }
    private Response.Listener<HockeyDwf> resultHockeyDwfUrl() {
        return response -> {
            Log.d("VolleyFeedLoader", "Hockey URL fetched");

            // Only FragmentHockeyDwf receives the URL; nothing is cached.
            if (listener.getClass() == FragmentHockeyDwf.class) {
                FragmentHockeyDwf fragment = (FragmentHockeyDwf) listener;
                fragment.onHockeyDwfUrlResult(response);
            }
        };
    }

    // TENNIS
    public void getTennisDays() {
        String url = UtilServer.getHost() + "communities/" + community_id + "/tennis_court_days";
        String reference = DataController.getInstance().getUserMembershipExternalReference();
        url = UtilServer.addUrlParam(url, "externalReference", reference);

        GsonRequest<TennisDay[]> request = new GsonRequest<>(
                url,
                TennisDay[].class,
                headers,
                resultTennisDays(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    /**
     * The tennis results are passed on only when the listener implements VolleyFeedListener, and
     * the cast to the specific type is unchecked.
     */
    private Response.Listener<TennisDay[]> resultTennisDays() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: ");

            if (listener instanceof VolleyFeedListener){
                VolleyFeedListener<TennisDay[]> listener = (VolleyFeedListener<TennisDay[]>) this.listener;
                listener.onResponse(response);
            }
        };
    }

    public void getTennisCourtOverview(String date, String communityModuleId) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + communityModuleId + "/allunited_tennis_courts/overview";
        url = UtilServer.addUrlParam(url, "date", date);

        GsonRequest<TennisCourts> request = new GsonRequest<>(
                url,
                TennisCourts.class,
                headers,
                resultTennisCourtOverview(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    private Response.Listener<TennisCourts> resultTennisCourtOverview() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: ");

            if (listener instanceof VolleyFeedListener){
                VolleyFeedListener<TennisCourts> listener = (VolleyFeedListener<TennisCourts>) this.listener;
                listener.onResponse(response);
            }
        };
    }

    /**
     * guestCount is sent as its decimal string, for example 2 becomes guestAmount=2. memberIds is
     * passed as given, so a caller joining several references must format them as the server
     * expects.
     */
    public void getTennisCourtSlots(String date, String memberIds, String communityModuleId, int guestCount) {
        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + communityModuleId + "/allunited_tennis_courts/slots";
        url = UtilServer.addUrlParam(url, "date", date);
        url = UtilServer.addUrlParam(url, "externalReferences", memberIds);
        url = UtilServer.addUrlParam(url, "guestAmount", String.valueOf(guestCount));

        GsonRequest<TennisCourts> request = new GsonRequest<>(
                url,
                TennisCourts.class,
                headers,
                resultTennisCourtSlots(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    private Response.Listener<TennisCourts> resultTennisCourtSlots() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched: ");

            if (listener instanceof VolleyFeedListener){
                VolleyFeedListener<TennisCourts> listener = (VolleyFeedListener<TennisCourts>) this.listener;
                listener.onResponse(response);
            }
        };
    }

    public void getTennisCourtContacts(String partnerIdentifier) {
        // Without a module of the given type there is no module id to build the URL from, so the
        // call returns without a request and the listener is never notified.
        nl.alvinor.socie.model.modules.Module partnerModule = DataController.getInstance().getModuleByType(partnerIdentifier);
        if (partnerModule == null) {
            return;
        }

        String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + partnerModule.get_id() + "/allunited_tennis_courts/my_contacts";

        GsonRequest<TennisCourtMembership[]> request = new GsonRequest<>(
                url,
                TennisCourtMembership[].class,
                headers,
                resultTennisCourtContacts(),
                resultErrorListener(url)
        );
        volleyRequestQueue.add(request);
    }
    private Response.Listener<TennisCourtMembership[]> resultTennisCourtContacts() {
        return response -> {
            Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");

            if (listener instanceof VolleyFeedListener){
                VolleyFeedListener<TennisCourtMembership[]> listener = (VolleyFeedListener<TennisCourtMembership[]>) this.listener;
                listener.onResponse(response);
            }
        };
    }
}
