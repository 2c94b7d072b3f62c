package co.calvirio.drivesafe.activity;

/**
 * One health insurance. The columns travel in these fields: policy number as street, provider as
 * city, policy date as state, uid as country, insurance id as district, insurance type as zip
 * code.
 */
public class AddressInfo {


    String street;
    String city;
    String state;
    String country;
    String district;
    String zipCode;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }


}
