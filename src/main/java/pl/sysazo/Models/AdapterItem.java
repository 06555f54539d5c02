/*
 * Pairs one list item of any type with a mutable selected flag, so the item itself need not carry
 * selection state.
 */
package pl.sysazo.Models;

/**
 * Wraps a list item with its selection state.
 */
public class AdapterItem<T> {
    private boolean selected;
    private T item;

    public AdapterItem(boolean selected, T item) {
        this.selected = selected;
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
