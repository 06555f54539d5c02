/*
 * Callback with a single method, updatefrag, that takes no arguments and returns nothing.
 */
package pl.sysazo.Interfaces;

public interface ISearchPOSListener {
    void updatefrag();
}
