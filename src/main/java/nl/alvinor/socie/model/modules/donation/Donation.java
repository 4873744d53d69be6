/*
 * Holds one donation campaign's fields for a community, with dates, links, images and money
 * amounts. The three amount getters return 0 in place of null, so callers can compare or add
 * without null checks. A few derived checks read these fields: isClosed, shouldShowCollected,
 * shouldShowTargetAmount and getFirstImage. The first image is also what a Payment's image list is
 * built from.
 */
package nl.alvinor.socie.model.modules.donation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.sql.Date;
import java.util.List;

import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Donation extends AbstractSavableObject {
  private String              name;
  private String              description;
  private String              community_id;
  private java.sql.Date       beginDate;
  private java.sql.Date       endDate;
  private String              showCollected;
  private String              articleUrl;
  private String              videoUrl;
  private Integer             cashAmount;
  private Integer             targetAmount;
  private boolean             targetAmountVisible;
  private List<KeyId>         images;
  private Integer             collectedAmount;

  public String               shareLink;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getCommunity_id() {
    return community_id;
  }

  public void setCommunity_id(String community_id) {
    this.community_id = community_id;
  }

  public Date getBeginDate() {
    return beginDate;
  }

  public void setBeginDate(Date beginDate) {
    this.beginDate = beginDate;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public String getShowCollected() {
    return showCollected;
  }

  public void setShowCollected(String showCollected) {
    this.showCollected = showCollected;
  }

  public String getArticleUrl() {
    return articleUrl;
  }

  public void setArticleUrl(String articleUrl) {
    this.articleUrl = articleUrl;
  }

  public String getVideoUrl() {
    return videoUrl;
  }

  public void setVideoUrl(String videoUrl) {
    this.videoUrl = videoUrl;
  }

  /**
   * A null cash amount reads as 0, so arithmetic on the result never unboxes null.
   */
  public Integer getCashAmount() {
    return cashAmount != null ? cashAmount : 0;
  }

  public void setCashAmount(Integer cashAmount) {
    this.cashAmount = cashAmount;
  }

  public Integer getTargetAmount() {
    return targetAmount != null ? targetAmount : 0;
  }

  public void setTargetAmount(Integer targetAmount) {
    this.targetAmount = targetAmount;
  }

  public boolean isTargetAmountVisible() {
    return targetAmountVisible;
  }

  public void setTargetAmountVisible(boolean targetAmountVisible) {
    this.targetAmountVisible = targetAmountVisible;
  }

  public List<KeyId> getImages() {
    return images;
  }

  public void setImages(List<KeyId> images) {
    this.images = images;
  }

  /**
   * The campaign counts as closed once its end date is at or before the current moment, so an end
   * date of exactly now is already closed. A null end date throws NullPointerException here.
   */
  public boolean isClosed() {
    return !this.getEndDate().after(new java.util.Date());
  }

  public Integer getCollectedAmount() {
    return collectedAmount != null ? collectedAmount : 0;
  }

  public void setCollectedAmount(Integer collectedAmount) {
    this.collectedAmount = collectedAmount;
  }

  /**
   * Any non-null value other than the exact, case-sensitive string "HIDE" shows the collected
   * amount; a null value hides it.
   */
  public boolean shouldShowCollected() {
    return showCollected != null && !showCollected.equals("HIDE");
  }

  /**
   * Both the flag and a positive target are required. A null target reads as 0 through the getter,
   * so it stays hidden even with the flag on.
   */
  public boolean shouldShowTargetAmount() {
    return targetAmountVisible && this.getTargetAmount() > 0;
  }

  /**
   * Kept out of Jackson output because it is derived from images. Returns null rather than
   * throwing when the list is null or empty.
   */
  @JsonIgnore
  public KeyId getFirstImage() {
    return images != null && !images.isEmpty() ? images.get(0) : null;
  }
}
