/*
 * Stand-in for the app's backend, which can't be had (test code only, see stubs/backend/README.md).
 * The AllUnited competitions module (allunited_competition_* calls): competitions and their
 * pools, clubs and their teams (competitors), matches (to come) and scores (played), pool
 * rankings computed from the scores, the member's match forms, and favourite teams. The data
 * are the "ac*" collections (acCompetitions, acPools, acClubs, acCompetitors, acMatches); a
 * member is a "contactId" (externalReference) there, a favourite team a competitorId.
 */
package stub.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class CompetitionApi {

    private static final String M = "v2/app/communities/{cid}/modules/{mid}/";
    private static final String AC = M + "allunited_competition_";
    private static final int PREVIEW = 3;

    private CompetitionApi() {
    }

    static void register(Router router) {
        router.get(M + "allunited_competitions", CompetitionApi::competitions);
        router.get(AC + "contact_matchforms", CompetitionApi::matchForms);
        router.get(AC + "clubs", CompetitionApi::clubs);
        router.get(AC + "clubs_search", CompetitionApi::clubs);
        router.get(AC + "club", call -> clubView(call, club(call, call.query("clubId"))));
        router.get(AC + "club_matches", call -> clubGames(call, true));
        router.get(AC + "club_scores", call -> clubGames(call, false));
        router.get(AC + "favorite_matches", call -> favoriteGames(call, true));
        router.get(AC + "favorite_scores", call -> favoriteGames(call, false));
        router.get(AC + "competitor", CompetitionApi::competitor);
        router.get(AC + "competitor_matches", call -> competitorGames(call, true));
        router.get(AC + "competitor_scores", call -> competitorGames(call, false));
        router.get(AC + "favorite_teams", CompetitionApi::favoriteTeams);
        router.post(AC + "favorite_teams", CompetitionApi::addFavorite);
        router.delete(AC + "favorite_teams", CompetitionApi::deleteFavorite);
        router.get(AC + "pools", CompetitionApi::pools);
        router.get(AC + "pool_matches", call -> poolGames(call, true));
        router.get(AC + "pool_scores", call -> poolGames(call, false));
        router.get(AC + "pool_ranking", CompetitionApi::ranking);
    }

    private static List<ObjectNode> of(Call call, String collection) {
        return call.store.where(collection, "community_id", call.param("cid"));
    }

    private static ObjectNode find(Call call, String collection, String id) {
        Access.module(call);
        ObjectNode doc = call.store.get(collection, id);
        if (doc == null || !call.param("cid").equals(Json.str(doc, "community_id"))) {
            throw HttpError.notFound();
        }
        return doc;
    }

    private static boolean played(JsonNode match) {
        return match.hasNonNull("homeScore") && match.hasNonNull("awayScore");
    }

    /** The caller's contactId; a query contactId must be the caller's own. */
    private static String contact(Call call) {
        ObjectNode me = Access.me(call);
        String reference = Json.str(me, "externalReference");
        if (call.query("contactId") != null && !call.query("contactId").equals(reference)) {
            throw HttpError.forbidden();
        }
        if (reference == null) {
            throw HttpError.badRequest("Your membership is not linked to the club administration.");
        }
        return reference;
    }

    // ---- competitions and pools

    private static ObjectNode competitionView(Call call, ObjectNode competition) {
        ObjectNode view = (ObjectNode) Json.publicCopy(competition);
        view.remove("_id");
        view.remove("community_id");
        String id = Json.str(competition, "_id");
        view.put("countPools", call.store.where("acPools", "competitionId", id).size());
        view.put("countCompetitors", call.store.where("acCompetitors", "competitionId", id).size());
        view.put("countMatches", call.store.where("acMatches", "competitionId", id).size());
        return view;
    }

    /** CompetitionResponse[]: the competitions, by start date. */
    private static Object competitions(Call call) {
        Access.module(call);
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode competition : Lists.sort(of(call, "acCompetitions"), "dateFrom:asc")) {
            views.add(competitionView(call, competition));
        }
        return views;
    }

    private static ObjectNode poolView(Call call, ObjectNode pool) {
        ObjectNode view = Json.pick(pool, "competitionId", "poolId", "externalPoolId", "poolNumber", "poolName", "poolGender",
                "poolWeightClassCode", "poolAgeCategoryCode");
        view.put("competitionName", Json.str(call.store.get("acCompetitions", Json.str(pool, "competitionId")), "competitionName"));
        return view;
    }

    /** CompetitionPoolResponse: a competition with its pools. */
    private static Object pools(Call call) {
        ObjectNode competition = find(call, "acCompetitions", call.query("competitionId"));
        ObjectNode view = competitionView(call, competition);
        ArrayNode pools = view.putArray("pools");
        for (ObjectNode pool : Lists.sort(call.store.where("acPools", "competitionId", Json.str(competition, "_id")), "poolNumber:asc")) {
            pools.add(poolView(call, pool));
        }
        return view;
    }

    /** PoolMatchesResponse or PoolScoresResponse: a pool with its matches to come or its scores. */
    private static Object poolGames(Call call, boolean upcoming) {
        ObjectNode pool = find(call, "acPools", call.query("poolId"));
        ObjectNode view = poolView(call, pool);
        putGames(call, view, m -> Json.str(pool, "_id").equals(Json.str(m, "poolId")), upcoming, false);
        return view;
    }

    /** PoolRankingResponse: the pool's ranking from its scores (3 points a win, 1 a draw, unless a match holds its points). */
    private static Object ranking(Call call) {
        ObjectNode pool = find(call, "acPools", call.query("poolId"));
        ObjectNode view = poolView(call, pool);
        Map<String, ObjectNode> rows = new LinkedHashMap<>();
        for (ObjectNode competitor : call.store.where("acCompetitors", "poolId", Json.str(pool, "_id"))) {
            ObjectNode row = Json.obj();
            row.put("competitorId", Json.str(competitor, "_id"));
            row.put("matchNameLong", Json.str(competitor, "competitorName"));
            for (String field : new String[]{"played", "won", "draw", "lost", "scoreSelf", "scoreAgainst", "scoreDifference", "points"}) {
                row.put(field, 0);
            }
            ObjectNode club = call.store.get("acClubs", Json.str(competitor, "clubId"));
            row.putArray("teams").addObject().put("teamCode", Json.str(competitor, "teamCode")).put("competitorId", Json.str(competitor, "_id"))
                    .put("competitorName", Json.str(competitor, "competitorName")).put("clubId", Json.str(competitor, "clubId"))
                    .put("clubName", Json.str(club, "clubName")).put("clubLogo", Json.str(club, "logoLink"));
            rows.put(Json.str(competitor, "_id"), row);
        }
        for (ObjectNode match : call.store.where("acMatches", "poolId", Json.str(pool, "_id"))) {
            if (!played(match)) {
                continue;
            }
            int home = match.path("homeScore").asInt();
            int away = match.path("awayScore").asInt();
            count(rows.get(Json.str(match, "home_id")), home, away, match.path("homePoints"));
            count(rows.get(Json.str(match, "away_id")), away, home, match.path("awayPoints"));
        }
        List<ObjectNode> sorted = Lists.sort(new ArrayList<>(rows.values()), "points:desc,scoreDifference:desc,scoreSelf:desc,matchNameLong:asc");
        ArrayNode ranking = view.putArray("ranking");
        for (int i = 0; i < sorted.size(); i++) {
            ranking.add(sorted.get(i).put("position", i + 1));
        }
        return view;
    }

    private static void count(ObjectNode row, int own, int other, JsonNode points) {
        if (row == null) {
            return;
        }
        row.put("played", row.path("played").asInt() + 1);
        String result = own > other ? "won" : own < other ? "lost" : "draw";
        row.put(result, row.path(result).asInt() + 1);
        row.put("scoreSelf", row.path("scoreSelf").asInt() + own);
        row.put("scoreAgainst", row.path("scoreAgainst").asInt() + other);
        row.put("scoreDifference", row.path("scoreSelf").asInt() - row.path("scoreAgainst").asInt());
        row.put("points", row.path("points").asInt() + (points.isNumber() ? points.asInt() : own > other ? 3 : own == other ? 1 : 0));
    }

    // ---- matches and scores

    /** The Club shape of one side of a match. */
    private static ObjectNode side(Call call, String competitorId, boolean full) {
        ObjectNode competitor = call.store.get("acCompetitors", competitorId);
        if (competitor == null) {
            return null;
        }
        ObjectNode club = call.store.get("acClubs", Json.str(competitor, "clubId"));
        ObjectNode side = Json.obj();
        side.put("competitorId", competitorId);
        if (full) {
            side.put("competitorName", Json.str(competitor, "competitorName"));
            side.put("teamCode", Json.str(competitor, "teamCode"));
            side.put("clubId", Json.str(competitor, "clubId"));
            side.put("clubName", Json.str(club, "clubName"));
        }
        side.put("matchLogoLink", Json.str(competitor, "logoLink") != null ? Json.str(competitor, "logoLink") : Json.str(club, "logoLink"));
        side.put("matchNameLong", Json.str(competitor, "competitorName"));
        side.put("matchNameShort", Json.str(competitor, "teamAliasShort") != null ? Json.str(competitor, "teamAliasShort") : Json.str(competitor, "competitorName"));
        return side;
    }

    /** CompetitionMatch: a match to come. */
    private static ObjectNode matchView(Call call, ObjectNode match) {
        ObjectNode view = Json.pick(match, "competitionId", "poolId", "matchId", "matchNumber", "matchDate", "matchScheduleStatusCode",
                "matchScheduleStatusName", "scheduleCode", "scheduleName", "venue", "matchArea");
        ObjectNode competition = call.store.get("acCompetitions", Json.str(match, "competitionId"));
        ObjectNode pool = call.store.get("acPools", Json.str(match, "poolId"));
        view.setAll(Json.pick(competition, "disciplineCode", "disciplineName", "seasonCode", "seasonName"));
        view.setAll(Json.pick(pool, "poolName", "poolNumber"));
        view.set("home", side(call, Json.str(match, "home_id"), true));
        view.set("away", side(call, Json.str(match, "away_id"), true));
        return view;
    }

    /** CompetitionScore: a played match with its score, points and winner. */
    private static ObjectNode scoreView(Call call, ObjectNode match) {
        ObjectNode view = Json.pick(match, "matchId", "matchNumber", "matchDate");
        int home = match.path("homeScore").asInt();
        int away = match.path("awayScore").asInt();
        view.put("winnerSide", home > away ? "home" : home < away ? "away" : "draw");
        view.putObject("score").put("home", String.valueOf(home)).put("away", String.valueOf(away));
        view.putObject("points").put("home", match.path("homePoints").asText(String.valueOf(home > away ? 3 : home == away ? 1 : 0)))
                .put("away", match.path("awayPoints").asText(String.valueOf(away > home ? 3 : home == away ? 1 : 0)));
        view.set("home", side(call, Json.str(match, "home_id"), false));
        view.set("away", side(call, Json.str(match, "away_id"), false));
        return view;
    }

    /** Puts "matches" (to come, soonest first) or "scores" (played, latest first); a preview holds the first three. */
    private static void putGames(Call call, ObjectNode view, Predicate<ObjectNode> filter, boolean upcoming, boolean preview) {
        List<ObjectNode> games = new ArrayList<>();
        for (ObjectNode match : of(call, "acMatches")) {
            if (filter.test(match) && played(match) != upcoming) {
                games.add(match);
            }
        }
        games = Lists.sort(games, upcoming ? "matchDate:asc" : "matchDate:desc");
        if (preview) {
            games = Lists.page(games, 0, PREVIEW);
        }
        ArrayNode list = view.putArray(upcoming ? "matches" : "scores");
        for (ObjectNode match : games) {
            list.add(upcoming ? matchView(call, match) : scoreView(call, match));
        }
    }

    private static boolean preview(Call call) {
        return "true".equalsIgnoreCase(call.query("showPreview"));
    }

    /** The CompetitionTeam fields of a competitor. */
    private static ObjectNode teamView(Call call, ObjectNode competitor) {
        ObjectNode view = Json.pick(competitor, "competitionId", "clubId", "competitorName", "competitorType", "disciplineCode", "seasonCode",
                "teamCode", "teamName", "teamAlias", "teamAliasShort", "logoLink");
        view.put("competitorId", Json.str(competitor, "_id"));
        view.put("favoriteKey", Json.str(competitor, "_id"));
        view.put("countPlayers", competitor.path("players").size());
        view.put("countStaff", competitor.path("staff").size());
        view.put("countParticipants", competitor.path("players").size() + competitor.path("staff").size());
        return view;
    }

    /** CompetitionsTeamResponse: a team with its staff, players and pools. */
    private static Object competitor(Call call) {
        ObjectNode competitor = find(call, "acCompetitors", call.query("competitorId"));
        ObjectNode view = teamView(call, competitor);
        view.set("staff", Json.publicCopy(competitor.path("staff").isArray() ? competitor.get("staff") : Json.arr()));
        view.set("players", Json.publicCopy(competitor.path("players").isArray() ? competitor.get("players") : Json.arr()));
        ArrayNode pools = view.putArray("pools");
        ObjectNode pool = call.store.get("acPools", Json.str(competitor, "poolId"));
        if (pool != null) {
            pools.add(poolView(call, pool));
        }
        return view;
    }

    private static boolean involves(ObjectNode match, List<String> competitorIds) {
        return competitorIds.contains(Json.str(match, "home_id")) || competitorIds.contains(Json.str(match, "away_id"));
    }

    /** CompetitionsTeamMatchesResponse or CompetitionsTeamScoresResponse of one team. */
    private static Object competitorGames(Call call, boolean upcoming) {
        ObjectNode competitor = find(call, "acCompetitors", call.query("competitorId"));
        ObjectNode view = teamView(call, competitor);
        List<String> ids = List.of(Json.str(competitor, "_id"));
        putGames(call, view, m -> involves(m, ids), upcoming, preview(call));
        return view;
    }

    // ---- clubs

    private static ObjectNode club(Call call, String id) {
        return find(call, "acClubs", id);
    }

    private static List<String> clubCompetitors(Call call, ObjectNode club) {
        List<String> ids = new ArrayList<>();
        call.store.where("acCompetitors", "clubId", Json.str(club, "_id")).forEach(c -> ids.add(Json.str(c, "_id")));
        return ids;
    }

    /** CompetitionsClubResponse: a club with its teams and counts. */
    private static ObjectNode clubView(Call call, ObjectNode club) {
        ObjectNode view = (ObjectNode) Json.publicCopy(club);
        view.remove("_id");
        view.remove("community_id");
        view.put("clubId", Json.str(club, "_id"));
        ArrayNode competitors = view.putArray("competitors");
        List<String> ids = clubCompetitors(call, club);
        Set<String> pools = new HashSet<>();
        for (String id : ids) {
            ObjectNode competitor = call.store.get("acCompetitors", id);
            ObjectNode item = teamView(call, competitor);
            item.remove("favoriteKey");
            item.put("competitionName", Json.str(call.store.get("acCompetitions", Json.str(competitor, "competitionId")), "competitionName"));
            item.putArray("join_competitors");
            competitors.add(item);
            pools.add(Json.str(competitor, "poolId"));
        }
        view.put("countPools", pools.size());
        view.put("countCompetitors", ids.size());
        view.put("countMatches", (int) of(call, "acMatches").stream().filter(m -> involves(m, ids)).count());
        return view;
    }

    /** CompetitionsClubResponse[]: all clubs (own club first), or those whose name holds query. */
    private static Object clubs(Call call) {
        Access.module(call);
        List<ObjectNode> clubs = Lists.search(call, of(call, "acClubs"), "clubName", "clubNameLong", "clubNameShort");
        List<ObjectNode> views = new ArrayList<>();
        for (ObjectNode club : Lists.sort(clubs, "@isOwnClub:desc,clubName:asc")) {
            views.add(clubView(call, club));
        }
        return views;
    }

    /** The matches or scores of all teams of a club, with the club as the team. */
    private static Object clubGames(Call call, boolean upcoming) {
        ObjectNode club = club(call, call.query("clubId"));
        ObjectNode view = Json.obj();
        view.put("clubId", Json.str(club, "_id"));
        view.put("competitorName", Json.str(club, "clubName"));
        view.put("logoLink", Json.str(club, "logoLink"));
        List<String> ids = clubCompetitors(call, club);
        putGames(call, view, m -> involves(m, ids), upcoming, preview(call));
        return view;
    }

    // ---- the member: match forms and favourites

    private static List<String> favorites(Call call, String contact) {
        List<String> ids = new ArrayList<>();
        for (ObjectNode favorite : call.store.where("acFavorites", "contactId", contact)) {
            if (call.param("cid").equals(Json.str(favorite, "community_id"))) {
                ids.add(Json.str(favorite, "favoriteKey"));
            }
        }
        return ids;
    }

    /** The matches or scores of the caller's favourite teams. */
    private static Object favoriteGames(Call call, boolean upcoming) {
        Access.module(call);
        List<String> ids = favorites(call, contact(call));
        ObjectNode view = Json.obj();
        putGames(call, view, m -> involves(m, ids), upcoming, preview(call));
        return view;
    }

    /** CompetitionMatchFormResponse: the coming matches of the caller's teams and where to fill in their forms. */
    private static Object matchForms(Call call) {
        ObjectNode module = Access.module(call);
        String contact = contact(call);
        List<String> ids = new ArrayList<>();
        for (ObjectNode competitor : of(call, "acCompetitors")) {
            for (JsonNode person : competitor.path("staff")) {
                if (contact.equals(Json.str(person, "contactId"))) {
                    ids.add(Json.str(competitor, "_id"));
                }
            }
        }
        ObjectNode view = Json.obj();
        view.put("matchformLink", Json.str(module, "@matchformUrl") == null ? null : Json.str(module, "@matchformUrl") + "?contactId=" + contact);
        view.put("countMatchforms", (int) of(call, "acMatches").stream().filter(m -> !played(m) && involves(m, ids)).count());
        return view;
    }

    /** FavoriteTeamResponse[]: the caller's favourite teams. */
    private static Object favoriteTeams(Call call) {
        Access.module(call);
        List<ObjectNode> views = new ArrayList<>();
        for (String id : favorites(call, contact(call))) {
            ObjectNode competitor = call.store.get("acCompetitors", id);
            if (competitor == null) {
                continue;
            }
            ObjectNode view = Json.obj();
            view.put("keystring", Json.str(competitor, "competitorName"));
            view.put("logoLink", Json.str(competitor, "logoLink"));
            view.put("description", Json.str(call.store.get("acCompetitions", Json.str(competitor, "competitionId")), "competitionName"));
            view.put("favoritekey", id);
            views.add(view);
        }
        return views;
    }

    private static Object addFavorite(Call call) {
        String contact = contact(call);
        ObjectNode competitor = find(call, "acCompetitors", call.query("favoriteKey"));
        if (!favorites(call, contact).contains(Json.str(competitor, "_id"))) {
            ObjectNode favorite = Json.obj();
            favorite.put("community_id", call.param("cid"));
            favorite.put("contactId", contact);
            favorite.put("favoriteKey", Json.str(competitor, "_id"));
            call.store.insert("acFavorites", favorite);
        }
        return null;
    }

    private static Object deleteFavorite(Call call) {
        Access.module(call);
        String contact = contact(call);
        String key = String.valueOf(call.query("favoriteKey"));
        if (call.store.removeWhere("acFavorites", f -> contact.equals(Json.str(f, "contactId")) && key.equals(Json.str(f, "favoriteKey"))) == 0) {
            throw HttpError.notFound();
        }
        return null;
    }
}
