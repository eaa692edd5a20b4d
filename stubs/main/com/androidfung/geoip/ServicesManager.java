// Stand-in for androidfung geoip's ServicesManager (com.androidfung.geoip, not served): builds the
// geo-IP Retrofit service on baseUrl (assignable; must end with "/").
package com.androidfung.geoip;

import com.androidfung.geoip.api.GeoIpService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServicesManager {
    public static String baseUrl = "http://ip-api.com/";

    public static GeoIpService getGeoIpService() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GeoIpService.class);
    }
}
