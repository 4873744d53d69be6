package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body that sets an album cover.
 */
public class PostBodyImageId implements Serializable {
	/**
	 * Id of an image that is already stored, which becomes the album's cover.
	 */
	public String image_id;
}
