package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Entry of PostBody.donations.
 */
public class PostBodyDonation implements Serializable {
}
