/*
 * Mutable settings bean for a pledge: text fields, a default amount, an optional increase, display
 * flags, and the allowed payment types and terms. Every member is a plain getter or setter with no
 * validation, so values are stored exactly as given, including null.
 */
package nl.alvinor.socie.model.pledges;

import java.util.List;

import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;

public class PledgeSettings {

	private String id;
	private String name;
	private String content;
	private String year;
	private String imageUrl;

	/**
	 * Primitive int, so it reads 0 when never set; an unset default cannot be told apart from an
	 * explicit zero.
	 */
	private int defaultAmount;
	/**
	 * Boxed Double, unlike defaultAmount, so it is null when unset; callers must check before
	 * unboxing to double or a NullPointerException follows.
	 */
	private Double amountIncrease;
	/**
	 * The field keeps the is prefix, while its accessors are named isDemo and setDemo.
	 */
	private boolean isDemo;

	private boolean showPrevious;
	private boolean showProposal;
	private boolean allowEdits;
	private boolean showTermAmount;
	/**
	 * The setter stores the passed list itself and the getter returns that same object, so changes
	 * a caller makes to it show up here; each list is null until set.
	 */
	private List<PledgePaymentType> paymentTypes;
	private List<PledgeTermType> paymentTerms;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getDefaultAmount() {
		return defaultAmount;
	}

	public void setDefaultAmount(int defaultAmount) {
		this.defaultAmount = defaultAmount;
	}

	public Double getAmountIncrease() {
		return amountIncrease;
	}

	public void setAmountIncrease(Double amountIncrease) {
		this.amountIncrease = amountIncrease;
	}

	public boolean isDemo() {
		return isDemo;
	}

	public void setDemo(boolean demo) {
		isDemo = demo;
	}

	public boolean isShowPrevious() {
		return showPrevious;
	}

	public void setShowPrevious(boolean showPrevious) {
		this.showPrevious = showPrevious;
	}

	public boolean isShowProposal() {
		return showProposal;
	}

	public void setShowProposal(boolean showProposal) {
		this.showProposal = showProposal;
	}

	public boolean isAllowEdits() {
		return allowEdits;
	}

	public void setAllowEdits(boolean allowEdits) {
		this.allowEdits = allowEdits;
	}

	public boolean isShowTermAmount() {
		return showTermAmount;
	}

	public void setShowTermAmount(boolean showTermAmount) {
		this.showTermAmount = showTermAmount;
	}

	public List<PledgePaymentType> getPaymentTypes() {
		return paymentTypes;
	}

	public void setPaymentTypes(List<PledgePaymentType> paymentTypes) {
		this.paymentTypes = paymentTypes;
	}

	public List<PledgeTermType> getPaymentTerms() {
		return paymentTerms;
	}

	public void setPaymentTerms(List<PledgeTermType> paymentTerms) {
		this.paymentTerms = paymentTerms;
	}
}
