package com.valdevex.technogenr.ridertaxi.Listeners;

/**
 * Receives the body of a successful GET made by Network.httpRequest, on the main thread.
 */
public interface HttpResponse {
    void httpResponseSuccess(String response);
}
