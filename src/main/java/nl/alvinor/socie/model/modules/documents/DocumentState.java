/*
 * Two states a document can be in: archived or original.
 */
package nl.alvinor.socie.model.modules.documents;

public enum DocumentState {
  ARCHIVED,
  ORIGINAL
}
