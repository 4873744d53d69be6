package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body that registers this device for push messages.
 */
public class PostBodyDevice implements Serializable {
	public String user_id;
	public String osName;
	public String osVersion;
	public String deviceManufacturer;
	public String deviceName;
	/**
	 * Together with firebaseProjectId, this tells the server where to send pushes for this device.
	 */
	public String firebaseToken;
	public String firebaseProjectId;
	public String appBundle;
	public String appVersion;
}
