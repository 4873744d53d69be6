/*
 * Wraps a member's response as a map-clustering item. The position is fixed at construction from
 * the member's address latitude and longitude, the title is the member's full name, and the
 * snippet carries the response id. An index is stored alongside for callers to read back.
 */
package nl.alvinor.socie.module.members;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;

public class MemberClusterItem implements ClusterItem {

    private final LatLng position;
    private final MembersResponse membersResponse;
    private final int index;

    /**
     * Needs a non-null address, which is read once here; later changes to the address do not move
     * the item.
     */
    public MemberClusterItem(MembersResponse membersResponse, int index) {
        this.position = new LatLng(membersResponse.address.getLat(), membersResponse.address.getLng());
        this.membersResponse = membersResponse;
        this.index = index;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return MembershipHelper.getFullName(null, membersResponse.appendedMembership);
    }

    @Override
    public String getSnippet() {
        return membersResponse._id;
    }

    public MembersResponse getMembersResponse() {
        return membersResponse;
    }

    public int getIndex() {
        return index;
    }
}
