/*
 * Holds QR code state: whether scanning is allowed, whether to show the code, the string to scan
 * and a failure message.
 */
package nl.alvinor.socie.model.partners.allunited;

public class AllUnitedQrCode {

    public boolean canScanQrCode;
    /**
     * Has no setter, so code here can only read it through showQrCode(), while canScanQrCode is
     * public and writable.
     */
    private boolean showQrCode;
    private String scanString;
    private String failMessage;

    public String getScanString() {
        return scanString;
    }

    public void setScanString(String scanString) {
        this.scanString = scanString;
    }

    public String getFailMessage() {
        return failMessage;
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    public boolean showQrCode() {
        return showQrCode;
    }
}
