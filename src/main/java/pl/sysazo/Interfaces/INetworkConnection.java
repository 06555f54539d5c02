/*
 * Contract for checking connectivity, with an overload taking a showError flag.
 */
package pl.sysazo.Interfaces;

public interface INetworkConnection {
    boolean checkConnection();
    boolean checkConnection(boolean showError);
}
