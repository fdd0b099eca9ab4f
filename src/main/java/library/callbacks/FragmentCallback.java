/*
 * One-method contract a host calls to rerun a screen's work.
 */
package library.callbacks;

/**
 * A screen that can run its last request again.
 */
public interface FragmentCallback {

    void onRetry();
}
