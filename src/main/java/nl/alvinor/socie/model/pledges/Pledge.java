package nl.alvinor.socie.model.pledges;

/**
 * A member's church pledge for a year (the current or the previous one); it is handed to the
 * pledge screen as it arrives.
 */
public class Pledge {
}
