/*
 * Holds the text, selected flag and optional click listener for one entry in a select list. A
 * click is forwarded to the listener together with the stored selected flag.
 */
package nl.alvinor.socie.fragment.topsheet.select;

public class SelectOption {
    private String text;
    private boolean selected;
    private SelectOptionListener listener;


    /**
     * Starts unselected with no listener, so onClick does nothing until setListener is called.
     */
    public SelectOption(String text) {
        this.text = text;
        this.selected = false;
        this.listener = null;
    }

    public SelectOption(String text, SelectOptionListener listener) {
        this.text = text;
        this.selected = false;
        this.listener = listener;
    }

    public SelectOption(String text, boolean selected, SelectOptionListener listener) {
        this.text = text;
        this.selected = selected;
        this.listener = listener;
    }

    /**
     * Passes the stored flag rather than a toggled one. With no listener the call does nothing.
     */
    public void onClick() {
        if (listener != null) {
            listener.onClick(selected);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SelectOptionListener getListener() {
        return listener;
    }

    public void setListener(SelectOptionListener listener) {
        this.listener = listener;
    }
}
