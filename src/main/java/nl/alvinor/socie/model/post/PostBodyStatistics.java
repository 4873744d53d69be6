package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for a usage statistic: a screen view or an action, optionally about one item.
 */
public class PostBodyStatistics implements Serializable {
	public String category;
	public String type;
	/**
	 * Left null when the statistic is not about one item.
	 */
	public String object_id;
	public String name;
}
