/*
 * Exposes a campaign's id, name and first image through getters only.
 */
package nl.alvinor.socie.model.modules.donation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * Short form of a donation campaign, embedded in a payment line.
 */
public class AppendedDonation implements Serializable {

  private String      _id;
  private String      name;
  private List<KeyId> images;

  public String get_id() {
    return _id;
  }

  public String getName() {
    return name;
  }

  /**
   * JsonIgnore keeps Jackson from reading this getter as a firstImage property; null when images
   * is null or empty, otherwise the first entry.
   */
  @JsonIgnore
  public KeyId getFirstImage() {
    return images != null && !images.isEmpty() ? images.get(0) : null;
  }
}
