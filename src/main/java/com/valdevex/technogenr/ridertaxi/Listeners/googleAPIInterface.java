package com.valdevex.technogenr.ridertaxi.Listeners;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Google web services called with a full URL, answered as plain text.
 */
public interface googleAPIInterface {
    @GET
    Call<String> getPath(@Url String url);
}
