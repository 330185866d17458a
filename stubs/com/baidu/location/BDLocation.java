// Stand-in for the Baidu location SDK's location result.
package com.baidu.location;

/**
 * Holds only what its setters store, with no fix, address lookup or city filled in, and only two
 * of the SDK's location type codes are defined.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private double latitude, longitude;
    private float speed, direction, radius;
    private int locType;
    private String time, city, cityCode, locationDescribe;
    private Address address;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    /** km/h, as the SDK gives it. */
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getDirection() { return direction; }
    public void setDirection(float direction) { this.direction = direction; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }
    /** "yyyy-MM-dd HH:mm:ss" */
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    void setCity(String city, String cityCode) { this.city = city; this.cityCode = cityCode; }
    public String getLocationDescribe() { return locationDescribe; }
    public void setLocationDescribe(String describe) { locationDescribe = describe; }
    public Address getAddress() { return address; }
    public void setAddr(Address address) { this.address = address; }
}
