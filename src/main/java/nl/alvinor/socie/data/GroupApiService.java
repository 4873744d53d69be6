/*
 * Declares Retrofit endpoints for one group: reading it in two response shapes, adding and
 * removing its admins within a module, and removing a membership. Each method only returns a Call,
 * and nothing is sent until that Call is executed or enqueued.
 */
package nl.alvinor.socie.data;

import nl.alvinor.socie.model.Group;
import nl.alvinor.socie.model.modules.groups.GroupMembershipsPostInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Groups and their admins and members. "communities/current" is the current community (see
 * ApiClient).
 */
public interface GroupApiService {

    /**
     * Uses the path without the v2/app prefix and returns the Group model, whereas
     * getGroupResponse uses the v2 path and returns GroupResponse.
     */
    @GET("communities/current/groups/{groupId}")
    Call<Group> getGroup(@Path("groupId") String groupId);

    @GET("v2/app/communities/current/groups/{groupId}")
    Call<GroupResponse> getGroupResponse(@Path("groupId") String groupId);

    /**
     * The admin to add is described by the JSON body, and Void means no response body is read.
     */
    @POST("v2/app/communities/current/modules/{moduleId}/groups/{groupId}/admins/")
    Call<Void> addAdmin(@Path("moduleId") String moduleId, @Path("groupId") String groupId, @Body GroupMembershipsPostInput input);

    @DELETE("v2/app/communities/current/modules/{moduleId}/groups/{groupId}/admins/{membershipId}")
    Call<Void> removeAdmin(@Path("moduleId") String moduleId, @Path("groupId") String groupId, @Path("membershipId") String membershipId);

    /**
     * Unlike removeAdmin, this needs no module id and works on the group alone.
     */
    @DELETE("v2/app/communities/current/groups/{groupId}/memberships/{membershipId}")
    Call<Void> removeMembership(@Path("groupId") String groupId, @Path("membershipId") String membershipId);
}
