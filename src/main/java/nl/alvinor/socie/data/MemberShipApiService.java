/*
 * Declares Retrofit endpoints for memberships: a balance read under the user's own v2/me path, and
 * two member lists of a group under the v2/app path, one full and one filtered by a search text.
 */
package nl.alvinor.socie.data;

import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Memberships: a member's balance and the members of a group. "communities/current" is the
 * current community (see ApiClient).
 */
public interface MemberShipApiService {

    @GET("v2/me/communities/current/memberships/{membershipId}/balance")
    Call<MembershipBalance> getMembershipBalance(@Path("membershipId") String membershipId);

    @GET("v2/app/communities/current/groups/{groupId}/memberships")
    Call<GroupMembershipResponse[]> getGroupMemberships(@Path("groupId") String groupId);

    /**
     * The search text goes out as the q query parameter, and Retrofit leaves it out when it is
     * null.
     */
    @GET("v2/app/communities/current/groups/{groupId}/memberships/search")
    Call<GroupMembershipResponse[]> searchGroupMembership(@Path("groupId") String groupId, @Query("q") String query);
}
