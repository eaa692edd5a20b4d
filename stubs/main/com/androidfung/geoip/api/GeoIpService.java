// Stand-in for androidfung geoip's GeoIpService (com.androidfung.geoip, not served): the Retrofit
// service for GET json.
package com.androidfung.geoip.api;

import com.androidfung.geoip.model.GeoIpResponseModel;

import retrofit2.Call;
import retrofit2.http.GET;

public interface GeoIpService {
    @GET("json")
    Call<GeoIpResponseModel> getGeoIp();
}
