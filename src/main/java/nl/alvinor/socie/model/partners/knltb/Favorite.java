/*
 * Mutable data holder for a favorite entry, adding five string fields with plain getters and
 * setters to what AbstractSavableObject provides. The underscored names membership_id and
 * community_id match keys in the sample payload below, as do clubNumber, label and text. Keys such
 * as deleted_at, created_at and club in that sample have no field declared in this class.
 */
package nl.alvinor.socie.model.partners.knltb;

import nl.alvinor.socie.model.nested.AbstractSavableObject;

public class Favorite extends AbstractSavableObject {
	/*
	{
		"id": "52",
		"membership_id": "00000000-0000-0000-0000-000000000001",
		"label": "Test label",
		"text": "MBOC0001 Test club",
		"deleted_at": null,
		"created_at": "2020-04-09T06:50:17+00:00",
		"updated_at": "2020-04-09T06:50:17+00:00",
		"community_id": "00000000-0000-0000-0000-000000000002",
		"club": "",
		"clubNumber": "MBOC000"
	}
	*/
	
	private String membership_id;
	private String community_id;
	private String clubNumber;
	private String label;
	private String text;

	public String getMembership_id() {
		return membership_id;
	}

	public void setMembership_id(String membership_id) {
		this.membership_id = membership_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getClubNumber() {
		return clubNumber;
	}

	public void setClubNumber(String clubNumber) {
		this.clubNumber = clubNumber;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
