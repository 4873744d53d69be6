/*
 * List item that always reports view type 1, whatever type the base constructor stored.
 */
package nl.alvinor.socie.module.donations.models;

public class HeaderItem<E> extends ListItem<E> {


    public HeaderItem(E content) {
        super(content);
    }

    @Override
    public int getType(){
        return 1;
    }

}
