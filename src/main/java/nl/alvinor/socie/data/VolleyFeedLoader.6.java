package nl.alvinor.socie.data;

import android.util.Log;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.Arrays;
import java.util.Map;
import nl.alvinor.socie.fragment.FragmentKnltbFavorites;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.post.PostBody;
import nl.alvinor.socie.model.tennis.KnltbPlayer;
import nl.alvinor.socie.model.tennis.KnltbTeam;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.CompetitionPoolResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.matches.PoolMatchesResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.scores.PoolScoresResponse;
import nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand.PoolRankingResponse;
import nl.alvinor.socie.module.allunited_competitions.favorites.FavoriteTeamResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.CompetitionsTeamResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.matches.CompetitionsTeamMatchesResponse;
import nl.alvinor.socie.module.allunited_competitions.teams.team.scores.CompetitionsTeamScoresResponse;
import nl.alvinor.socie.util.UtilServer;

/**
 * Builds request URLs for one community, queues them on a shared Volley queue and routes each
 * parsed result to a single listener. Each public method fires one request. Results and failures
 * arrive asynchronously through the listener, never as return values.
 */
public class VolleyFeedLoader {

	/**
	 * Static, so every loader instance adds its requests to the same queue.
	 */
	private static RequestQueue volleyRequestQueue;
	/**
	 * Typed as Object because callbacks are dispatched by the listener's runtime type, either as a
	 * VolleyFeedListener or as the exact fragment class.
	 */
	private Object listener;

	private String community_id;
	/**
	 * Sent unchanged with every request this loader builds.
	 */
	private Map<String, String> headers;

	/**
	 * The type argument must match the response type of the request being made, since responses
	 * are handed over through unchecked casts.
	 */
	public interface VolleyFeedListener<E> {
		void onResponse(E response);
		void onRequestFailed(int reason, ErrorMessage errorMessage);
	}

	public void getAllUnitedCompetitionClubsSearch(String query) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		// When the community has no ALLUNITED_COMPETITIONS module, no request is made and the
		// listener is not called. Every AllUnited method below follows the same rule.
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_clubs_search?query=" + query;
		// The array type makes Gson expect a JSON array at the top level. An object response would
		// fail parsing and reach the error listener instead.
		GsonRequest<CompetitionsClubResponse[]> jsObjRequest = new GsonRequest<>(url, CompetitionsClubResponse[].class, headers,
				onGetAllUnitedCompetitionClubsSearch(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsClubResponse[]> onGetAllUnitedCompetitionClubsSearch() {
		return response -> {
			// The log names the parsed class, for example "CompetitionsClubResponse[] fetched" for
			// the club search.
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			// A listener that does not implement VolleyFeedListener silently gets no callback. The
			// cast is unchecked, so a listener declared for a different element type only fails
			// later, when it uses the response as its own type.
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsClubResponse[]>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionClub(String club_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		// Returns a single club object, unlike the search above, which returns an array of the
		// same class.
		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_club?clubId=" + club_id;
		GsonRequest<CompetitionsClubResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsClubResponse.class, headers,
				onGetAllUnitedCompetitionClub(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsClubResponse> onGetAllUnitedCompetitionClub() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsClubResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionClubMatches(String club_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		// Club matches are parsed into the team matches response class, so the listener receives
		// the same type for club, favorite and competitor matches.
		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_club_matches?clubId=" + club_id;
		// The preview flag only appends a parameter. For example, club "c1" gives
		// ".../allunited_competition_club_matches?clubId=c1&showPreview=true". Without the flag
		// the parameter is absent rather than set to false.
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamMatchesResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamMatchesResponse.class, headers,
				onGetAllUnitedCompetitionClubMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamMatchesResponse> onGetAllUnitedCompetitionClubMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionClubScores(String club_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		// Club scores share the team scores response class with the favorite and competitor scores
		// calls.
		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_club_scores?clubId=" + club_id;
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamScoresResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamScoresResponse.class, headers,
				onGetAllUnitedCompetitionClubScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamScoresResponse> onGetAllUnitedCompetitionClubScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamScoresResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionFavoriteTeams() {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		// The contact id comes from the current user's membership external reference, so favorites
		// are always scoped to the signed-in user and never to a caller-supplied id.
		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_teams?contactId=" + DataController.getInstance().getUserMembershipExternalReference();
		GsonRequest<FavoriteTeamResponse[]> jsObjRequest = new GsonRequest<>(url, FavoriteTeamResponse[].class, headers,
				onGetAllUnitedCompetitionFavoriteTeams(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<FavoriteTeamResponse[]> onGetAllUnitedCompetitionFavoriteTeams() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<FavoriteTeamResponse[]>) listener).onResponse(response);
			}
		};
	}

	public void addAllUnitedCompetitionFavoriteTeam(String favorite_key) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		// This URL is identical to the one in deleteAllUnitedCompetitionFavoriteTeam. Only the
		// HTTP method, POST here and DELETE there, decides whether the favorite is added or
		// removed.
		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_teams?contactId=" + DataController.getInstance().getUserMembershipExternalReference() + "&favoriteKey=" + favorite_key;
		// Any exception thrown while building or queueing the request is recorded in Crashlytics
		// and logged. The listener is not told about it, so neither onResponse nor onRequestFailed
		// fires in that case.
		try {
			// The favorite key and contact id travel in the query string and the request body is
			// null. Void.class is the expected result type, so the listener's onResponse receives
			// a Void value rather than data.
			GsonRequest<Void> jsObjRequest = new GsonRequest<>(Request.Method.POST, url, Void.class, headers, null,
					resultAllUnitedCompetitionFavoriteTeam(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}
	/**
	 * Logged as added, but the listener receives the same Void callback as for deletion. A
	 * listener issuing both calls cannot tell which one completed from the response alone.
	 */
	private Response.Listener<Void> resultAllUnitedCompetitionFavoriteTeam() {
		return response -> {
			Log.d("VolleyFeedLoader", "Favorite team added");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<Void>) listener).onResponse(response);
			}
		};
	}

	public void deleteAllUnitedCompetitionFavoriteTeam(String favorite_key) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_teams?contactId=" + DataController.getInstance().getUserMembershipExternalReference() + "&favoriteKey=" + favorite_key;
		try {
			GsonRequest<Void> jsObjRequest = new GsonRequest<>(Request.Method.DELETE, url, Void.class, headers, null,
					resultDeleteAllUnitedCompetitionFavoriteTeam(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}
	/**
	 * The listener receives the same Void callback as for an addition.
	 */
	private Response.Listener<Void> resultDeleteAllUnitedCompetitionFavoriteTeam() {
		return response -> {
			Log.d("VolleyFeedLoader", "Favorite team deleted");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<Void>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionFavoriteMatches(boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_matches?contactId=" + DataController.getInstance().getUserMembershipExternalReference();
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamMatchesResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamMatchesResponse.class, headers,
				onGetAllUnitedCompetitionFavoriteMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamMatchesResponse> onGetAllUnitedCompetitionFavoriteMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionFavoriteScores(boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_favorite_scores?contactId=" + DataController.getInstance().getUserMembershipExternalReference();
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamScoresResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamScoresResponse.class, headers,
				onGetAllUnitedCompetitionFavoriteScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamScoresResponse> onGetAllUnitedCompetitionFavoriteScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamScoresResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionCompetitor(String competitor_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_competitor?competitorId=" + competitor_id;
		GsonRequest<CompetitionsTeamResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamResponse.class, headers,
				onGetAllUnitedCompetitionCompetitor(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamResponse> onGetAllUnitedCompetitionCompetitor() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionCompetitorMatches(String competitor_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_competitor_matches?competitorId=" + competitor_id;
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamMatchesResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamMatchesResponse.class, headers,
				onGetAllUnitedCompetitionCompetitorMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamMatchesResponse> onGetAllUnitedCompetitionCompetitorMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionCompetitorScores(String competitor_id, boolean preview) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_competitor_scores?competitorId=" + competitor_id;
		if (preview) url += "&showPreview=true";
		GsonRequest<CompetitionsTeamScoresResponse> jsObjRequest = new GsonRequest<>(url, CompetitionsTeamScoresResponse.class, headers,
				onGetAllUnitedCompetitionCompetitorScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionsTeamScoresResponse> onGetAllUnitedCompetitionCompetitorScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionsTeamScoresResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionPools(String competition_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pools?competitionId=" + competition_id;
		GsonRequest<CompetitionPoolResponse> jsObjRequest = new GsonRequest<>(url, CompetitionPoolResponse.class, headers,
				onGetAllUnitedCompetitionPools(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<CompetitionPoolResponse> onGetAllUnitedCompetitionPools() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<CompetitionPoolResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionPoolMatches(String pool_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pool_matches?poolId=" + pool_id;
		GsonRequest<PoolMatchesResponse> jsObjRequest = new GsonRequest<>(url, PoolMatchesResponse.class, headers,
				onGetAllUnitedCompetitionPoolMatches(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<PoolMatchesResponse> onGetAllUnitedCompetitionPoolMatches() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<PoolMatchesResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionPoolScores(String pool_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pool_scores?poolId=" + pool_id;
		GsonRequest<PoolScoresResponse> jsObjRequest = new GsonRequest<>(url, PoolScoresResponse.class, headers,
				onGetAllUnitedCompetitionPoolScores(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<PoolScoresResponse> onGetAllUnitedCompetitionPoolScores() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<PoolScoresResponse>) listener).onResponse(response);
			}
		};
	}

	public void getAllUnitedCompetitionPoolRanking(String pool_id) {
		Module module = DataController.getInstance().getModuleByType("ALLUNITED_COMPETITIONS");
		if (module == null) return;

		String url = UtilServer.getHost() + "v2/app/communities/" + community_id + "/modules/" + module.get_id() + "/allunited_competition_pool_ranking?poolId=" + pool_id;
		GsonRequest<PoolRankingResponse> jsObjRequest = new GsonRequest<>(url, PoolRankingResponse.class, headers,
				onGetAllUnitedCompetitionPoolRanking(), resultErrorListener(url));
		volleyRequestQueue.add(jsObjRequest);
	}
	private Response.Listener<PoolRankingResponse> onGetAllUnitedCompetitionPoolRanking() {
		return response -> {
			Log.d("VolleyFeedLoader", response.getClass().getSimpleName() + " fetched");
			if (listener instanceof VolleyFeedListener) {
				((VolleyFeedListener<PoolRankingResponse>) listener).onResponse(response);
			}
		};
	}

	/**
	 * Although this is a read, it is sent as a POST, because the current user's membership id is
	 * carried in the JSON body rather than in the URL.
	 */
	public void getFavoriteKnltbTeams() {
		String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_teams";
		// The URL is built before this check, but nothing is sent when the current user has no
		// membership. The method then returns without any callback.
		if (DataController.getInstance().getMeMembership() == null) return;
		PostBody postBody = new PostBody();
		postBody.membership_id = DataController.getInstance().getMeMembership().get_id();

		try {
			// The result is an array of teams, and the membership id in postBody determines whose
			// favorites are returned.
			GsonRequest<KnltbTeam[]> jsObjRequest = new GsonRequest<>(Request.Method.POST, url, KnltbTeam[].class, headers, postBody,
					getKnltbFavoriteTeamsResult(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}
	private Response.Listener<KnltbTeam[]> getKnltbFavoriteTeamsResult() {
		return (response) -> {
			Log.d("VolleyFeedLoader", "Knltb Favorite Teams result");
			// The fetched teams are cached in DataController on every successful response, whether
			// or not any listener ends up being notified.
			DataController.getInstance().setKnltbFavoriteTeams(Arrays.asList(response));
			// The listener is notified only when its runtime class is exactly
			// FragmentKnltbFavorites, so a subclass of that fragment gets no callback even though
			// it would pass an instanceof test. The same list is stored in DataController on the
			// line above first, so by the time the fragment's callback runs the shared cache
			// already holds the new teams.
			if (listener.getClass() == FragmentKnltbFavorites.class) ((FragmentKnltbFavorites) listener).onFavoriteTeamsResult(Arrays.asList(response));
		};
	}

	/**
	 * Works the same way as getFavoriteKnltbTeams: it does nothing without a membership, then
	 * POSTs the membership id and expects an array of players.
	 */
	public void getFavoriteKnltbPlayers() {
		String url = UtilServer.getHost() + "communities/" + community_id + "/knltb_favorite_players";
		if (DataController.getInstance().getMeMembership() == null) return;
		PostBody postBody = new PostBody();
		postBody.membership_id = DataController.getInstance().getMeMembership().get_id();

		try {
			GsonRequest<KnltbPlayer[]> jsObjRequest = new GsonRequest<>(Request.Method.POST, url, KnltbPlayer[].class, headers, postBody,
					getKnltbFavoritePlayersResult(), resultErrorListener(url));
			volleyRequestQueue.add(jsObjRequest);
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("VolleyFeedLoader", "ERROR: " + e.getMessage());
		}
	}

}
