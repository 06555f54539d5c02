/*
 * Listener for details, map and close events, each passing the Pos it concerns.
 */
package pl.sysazo.Interfaces;

import pl.sysazo.Models.Pos;

public interface INewPOSListener {
    void onShowDetailsEvent(Pos value);

    void onShowInMapEvent(Pos value);

    void onCloseEvent(Pos value);
}
