/*
 * Callback receiving an integer type and an interval given as hours and minutes.
 */
package pl.sysazo.Interfaces;

public interface IServiceUnavailable {
    void onCallServiceUnavailable(int type, int interval_hour, int interval_min);
}
