/*
 * Mutable settings bean holding a name, year, default amount, two display flags, payment type and
 * term lists, and a nested PreviousPledge record. All accessors are plain getters and setters with
 * no checks, and the lists and the nested object are stored by reference.
 */
package nl.alvinor.socie.model.pledges;

import java.util.List;

import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;

/**
 * The annotation makes the compiler warn wherever this type is used; it does not change how the
 * class behaves.
 */
@Deprecated
public class PledgeSettingsOld {

	private String id;
	private String name;
	private String year;
	/**
	 * Primitive int, so it reads 0 when never set.
	 */
	private int defaultAmount;
	private boolean showPrevious;
	private boolean showProposal;
	private List<PledgePaymentType> paymentTypes;
	private List<PledgeTermType> paymentTerms;
	/**
	 * Null until setPreviousPledge is called, so readers of getPreviousPledge must handle that
	 * case.
	 */
	private PreviousPledge previousPledge;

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

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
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

	public int getDefaultAmount() {
		return defaultAmount;
	}

	public void setDefaultAmount(int defaultAmount) {
		this.defaultAmount = defaultAmount;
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

	public PreviousPledge getPreviousPledge() {
		return previousPledge;
	}

	public void setPreviousPledge(PreviousPledge previousPledge) {
		this.previousPledge = previousPledge;
	}

	/**
	 * Non-static inner class, so each instance holds a reference to an enclosing
	 * PledgeSettingsOld, and code outside must create it as outer.new PreviousPledge(). Each of
	 * its six values is a String with no parsing, so numeric-looking values stay text.
	 */
	public class PreviousPledge {
		private String jaar;
		private String bedrag;
		private String maandverdeling;
		private String machtigingsid;
		private String machtigingsbanknr;
		private String voorstelnieuwmachtigingsid;

		public String getJaar() {
			return jaar;
		}

		public void setJaar(String jaar) {
			this.jaar = jaar;
		}

		public String getBedrag() {
			return bedrag;
		}

		public void setBedrag(String bedrag) {
			this.bedrag = bedrag;
		}

		public String getMaandverdeling() {
			return maandverdeling;
		}

		public void setMaandverdeling(String maandverdeling) {
			this.maandverdeling = maandverdeling;
		}

		public String getMachtigingsid() {
			return machtigingsid;
		}

		public void setMachtigingsid(String machtigingsid) {
			this.machtigingsid = machtigingsid;
		}

		public String getMachtigingsbanknr() {
			return machtigingsbanknr;
		}

		public void setMachtigingsbanknr(String machtigingsbanknr) {
			this.machtigingsbanknr = machtigingsbanknr;
		}

		public String getVoorstelnieuwmachtigingsid() {
			return voorstelnieuwmachtigingsid;
		}

		public void setVoorstelnieuwmachtigingsid(String voorstelnieuwmachtigingsid) {
			this.voorstelnieuwmachtigingsid = voorstelnieuwmachtigingsid;
		}
	}

}
