/*
 * Pairs a content object with a view type. The one-argument constructor uses type 2, and the
 * content can be swapped later through updateContent.
 */
package nl.alvinor.socie.module.donations.models;

public class ListItem<E> {

    private E content;
    private int type;

    public ListItem(E content){
        this(content, 2);
    }

    public ListItem(E content, int type){
        this.content = content;
        this.type = type;
    }

    public E getContent() {
        return content;
    }

    public void updateContent(E content) {
        this.content = content;
    }

    public int getType(){
        return type;
    }
}
