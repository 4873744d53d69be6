package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Deprecated. Its flat fields do not follow the nested term object in the JSON sample above.
 */
@Deprecated
public class OldPostBodyScipio implements Serializable {
	// scipio
	// old
	/*
	{
	 "ibannumber":"string ref: NL12RABO0123456789",
	 "incassantId":"string ref: 777777000011",
	 "term": {
		"code":"string ref: '1maand','3maanden','6maanden','12maanden','2maandenterug','3maandenterug'",
		"amount": "double",
		"startDate": "date yyyy-mm-dd",
		"endDate": "date yyyy-mm-dd",
		"depositDate": "date yyyy-mm-dd"
	},
	 "directDebit":true,
	 "externalRef":"string xxxxxxxxxx or ''"
	}
	*/

	public int amount;
	/**
	 * Plain string, not the structured term object from the sample.
	 */
	public String terms;
	public String iban;
	public String paymentType;
	public String externalReference;
	public String incassantId;
}
