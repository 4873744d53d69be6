/*
 * Holds one url string, readable through its getter; the class declares no setter or constructor.
 */
package nl.alvinor.socie.model.partners.allunited.pwa;

public class PwaResponse {
	private String url;
	
	public String getUrl() {
		return url;
	}

}
