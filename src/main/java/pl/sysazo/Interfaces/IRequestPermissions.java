/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package pl.sysazo.Interfaces;

public interface IRequestPermissions {
    void requestPermissionsResult();
}
