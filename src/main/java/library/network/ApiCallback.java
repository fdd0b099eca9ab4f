/*
 * Has a single method, so one implementer can tell several requests apart by the code they were
 * sent under.
 */
package library.network;

/**
 * Receives a request's reply body with the request code it was sent under.
 */
public interface ApiCallback {

    void onApiResponse(String response, int requestCode);
}
