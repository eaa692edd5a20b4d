// Stand-in for androidfung geoip's GeoIpResponseModel (com.androidfung.geoip, not served): the
// fields of the geo-IP answer that the app reads.
package com.androidfung.geoip.model;

public class GeoIpResponseModel {
    private String query;
    private String isp;
    private String org;
    private String country;
    private String countryCode;

    public String getQuery() {
        return query;
    }

    public String getIsp() {
        return isp;
    }

    public String getOrg() {
        return org;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
