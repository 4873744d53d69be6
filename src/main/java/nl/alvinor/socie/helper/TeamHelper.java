package nl.alvinor.socie.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.nested.FavoriteTeam;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;
import nl.alvinor.socie.model.partners.allunited.TeamsModuleGroupsResponse;

/**
 * Teams of a club: favourites, results and the grouping of the teams module (sport type, then
 * team group, then team).
 */
public final class TeamHelper {

    private TeamHelper() {
        // not initializable
    }

    /**
     * Whether the user follows the team; teams are matched on their activity, category and team
     * codes.
     */
    public static boolean isFavoriteTeam(AppendedGroup group) {
        // Favourites are read from the shared data controller on every call; while they are not
        // loaded, no team counts as favourite.
        FavoriteTeam[] favoriteTeams = DataController.getInstance().favoriteTeams;
        if (group == null || favoriteTeams == null) {
            return false;
        }
        for (FavoriteTeam favoriteTeam : favoriteTeams) {
            // All three codes must match. Objects.equals lets two missing codes match each other.
            if (favoriteTeam != null
                    && Objects.equals(favoriteTeam.activitycode, group.activityCode)
                    && Objects.equals(favoriteTeam.activitycatcode, group.activityCatCode)
                    && Objects.equals(favoriteTeam.teamcode, group.teamCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the first score is higher than the second; scores that are not whole numbers (e.g.
     * not played yet) never win.
     */
    public static boolean hasTeamWon(String score, String otherScore) {
        try {
            // Scores are trimmed first. "3 " against "2" wins, and a draw of "3" against "3" does
            // not. A null score ends up in the catch and gives false.
            return Integer.parseInt(score.trim()) > Integer.parseInt(otherScore.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Whether more than one team of the club plays in the pool.
     */
    public static boolean hasMultipleHomeTeams(AllUnitedTeam.AllUnitedTeamPool pool) {
        int homeTeamCount = 0;
        if (pool != null && pool.standing != null && pool.standing.lines != null) {
            for (AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine line : pool.standing.lines) {
                if (line != null && line.isHomeTeam) {
                    homeTeamCount++;
                }
            }
        }
        // A single home team gives false; only two or more count.
        return homeTeamCount > 1;
    }

    /**
     * The club's team name as used in the pool: from the standing, else from a played match;
     * null when neither names it.
     */
    public static String getTeamNameFromPool(AllUnitedTeam.AllUnitedTeamPool pool) {
        if (pool == null) {
            return null;
        }
        if (pool.standing != null && pool.standing.lines != null) {
            for (AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine line : pool.standing.lines) {
                if (line != null && line.isHomeTeam) {
                    // The first home line decides, even when its name is null. The played matches
                    // are then not tried.
                    return line.teamName;
                }
            }
        }
        if (pool.matchesPlayed != null) {
            for (AllUnitedTeam.AllUnitedTeamMatch match : pool.matchesPlayed) {
                // The first match where the club plays, home or away, gives the name as written on
                // that side.
                if (match != null && match.isHomeTeam) {
                    return match.homeTeam;
                } else if (match != null && match.isAwayTeam) {
                    return match.awayTeam;
                }
            }
        }
        return null;
    }

    /**
     * The most recent played match of the pool, or null.
     */
    public static AllUnitedTeam.AllUnitedTeamMatch getLastMatchPlayedInPool(AllUnitedTeam.AllUnitedTeamPool pool) {
        return pool != null ? getLastMatch(pool.matchesPlayed, null) : null;
    }

    /**
     * The most recent played match over all pools of the team, or null.
     */
    public static AllUnitedTeam.AllUnitedTeamMatch getLastMatchPlayed(AllUnitedTeam team) {
        AllUnitedTeam.AllUnitedTeamMatch lastMatch = null;
        if (team != null && team.pools != null) {
            for (AllUnitedTeam.AllUnitedTeamPool pool : team.pools) {
                if (pool != null) {
                    // The best match so far is carried from pool to pool, so the result is the
                    // latest over all pools.
                    lastMatch = getLastMatch(pool.matchesPlayed, lastMatch);
                }
            }
        }
        return lastMatch;
    }

    private static AllUnitedTeam.AllUnitedTeamMatch getLastMatch(List<AllUnitedTeam.AllUnitedTeamMatch> matches, AllUnitedTeam.AllUnitedTeamMatch lastMatch) {
        if (matches != null) {
            for (AllUnitedTeam.AllUnitedTeamMatch match : matches) {
                // Matches without a begin date are skipped. Because after is strict, of two
                // matches with the same date the first one found is kept.
                if (match != null && match.beginDate != null
                        && (lastMatch == null || lastMatch.beginDate == null || match.beginDate.after(lastMatch.beginDate))) {
                    lastMatch = match;
                }
            }
        }
        return lastMatch;
    }

    /**
     * The teams of one sport type (activity), ordered by their team order.
     */
    public static List<TeamsModuleGroupsResponse> filter(List<TeamsModuleGroupsResponse> teams, String sportType) {
        List<TeamsModuleGroupsResponse> filtered = new ArrayList<>();
        if (teams != null) {
            for (TeamsModuleGroupsResponse team : teams) {
                // A null sport type only matches teams without an activity.
                if (team != null && StringHelper.equalsIgnoreCase(team.activity, sportType)) {
                    filtered.add(team);
                }
            }
        }
        // Collections.sort is stable, so teams with equal or missing order keep their input order.
        Collections.sort(filtered, (first, second) -> compareOrder(first.displayTeamOrder, second.displayTeamOrder));
        return filtered;
    }

    /**
     * The teams of one team group of an activity, ordered by their team order.
     */
    public static List<TeamsModuleGroupsResponse> filter(List<TeamsModuleGroupsResponse> teams, String activityCode, String teamGroup) {
        List<TeamsModuleGroupsResponse> filtered = new ArrayList<>();
        if (teams != null) {
            for (TeamsModuleGroupsResponse team : teams) {
                if (team != null && team.appendedGroup != null
                        && StringHelper.equalsIgnoreCase(team.appendedGroup.activityCode, activityCode)
                        && StringHelper.equalsIgnoreCase(team.displayGroupName, teamGroup)) {
                    filtered.add(team);
                }
            }
        }
        Collections.sort(filtered, (first, second) -> compareOrder(first.displayTeamOrder, second.displayTeamOrder));
        return filtered;
    }

    /**
     * One team per team group of the sport type, standing for that group, ordered by the group
     * order.
     */
    public static List<TeamsModuleGroupsResponse> getGroupNames(List<TeamsModuleGroupsResponse> teams, String sportType) {
        List<TeamsModuleGroupsResponse> groups = new ArrayList<>();
        Set<String> groupNames = new HashSet<>();
        for (TeamsModuleGroupsResponse team : filter(teams, sportType)) {
            // Group names are deduplicated case-insensitively, and teams without a group name are
            // left out. The first team of a group in team order stands for the group.
            if (team.displayGroupName != null && groupNames.add(team.displayGroupName.toLowerCase())) {
                groups.add(team);
            }
        }
        // Groups are ordered by group order, while the filter ordered them by team order.
        Collections.sort(groups, (first, second) -> compareOrder(first.displayGroupOrder, second.displayGroupOrder));
        return groups;
    }

    /**
     * Ascending, with teams or groups without an order last.
     */
    private static int compareOrder(Integer first, Integer second) {
        if (first == null || second == null) {
            // Missing orders sort last. For example, null against 5 gives 1, so null comes after
            // 5; two nulls are equal.
            return first == null ? (second == null ? 0 : 1) : -1;
        }
        return first.compareTo(second);
    }
}
