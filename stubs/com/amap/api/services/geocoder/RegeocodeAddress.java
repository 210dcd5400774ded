// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.RegeocodeAddress): an address made from the coordinates alone, without geographic data.
package com.amap.api.services.geocoder;

/**
 * Holds seven address parts fixed at construction; AMap's class has more, such as township, ad
 * code and nearby POIs.
 */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String building;
    private final String cityCode;
    private final StreetNumber streetNumber;

    RegeocodeAddress(String formatAddress, String province, String city, String district, String building,
            String cityCode, StreetNumber streetNumber) {
        this.formatAddress = formatAddress;
        this.province = province;
        this.city = city;
        this.district = district;
        this.building = building;
        this.cityCode = cityCode;
        this.streetNumber = streetNumber;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getBuilding() {
        return building;
    }

    public String getCityCode() {
        return cityCode;
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
