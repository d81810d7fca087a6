package com.valdevex.technogenr.ridertaxi.Listeners;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Push service used to send a ride request to a driver's device token.
 */
public interface IFCMService {
    @Headers({"Content-Type:application/json"})
    @POST("fcm/send")
    Call<String> sendMessage(@Body Map<String, Object> body);
}
