package nl.alvinor.socie.model.pledges;

/**
 * Deprecated form of a member's pledge, read from the old pledge endpoint.
 */
@Deprecated
public class PledgeOld {
}
