/*
 * Callback contract that hands a successful load result of type T back to the caller.
 */
package pl.sysazo.Interfaces;

public interface IDataLoaderCallback<T> {
    void onCallSuccess(T result);
}
