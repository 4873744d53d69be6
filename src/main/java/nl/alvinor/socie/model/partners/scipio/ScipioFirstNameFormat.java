/*
 * Lists three first-name format choices; the enum declares no fields or behavior.
 */
package nl.alvinor.socie.model.partners.scipio;

public enum ScipioFirstNameFormat {
	FIRST_NAME,
	INITIALS,
	FIRST_NAME_INITIALS
}
