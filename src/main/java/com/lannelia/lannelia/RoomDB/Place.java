/*
 * Carries one place as a Serializable bean that Room maps to the Place table through its getters
 * and setters, keyed by the code and type pair. Room uses the no-argument constructor. The three
 * others, marked @Ignore, fill the server's short form, the detailed form with address parts, or a
 * form without pid. The last two both call the first with an empty type.
 */
package com.lannelia.lannelia.RoomDB;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.io.Serializable;

/**
 * A place as the server sends it and as Room keeps it. type says why a row is stored ("own",
 * "saved", "home", "work"; "" for a place that is only shown), so the same code is kept once per
 * type. Text fields start as "" because callers read them without null checks. Serializable
 * because places travel as intent extras and fragment arguments.
 */
@Entity(primaryKeys = {"code", "type"})
public class Place implements Serializable {
    // pid is the server's id, which the upload and home or work URLs append, while code is the
    // share code that keys the table and is used for lookups.
    private String pid = "";
    private String address = "";
    private String businessName = "";
    private String lon = "";
    private String lat = "";
    // code and type carry @NonNull because together they form the composite primary key, and Room
    // requires key columns to be non-null.
    @NonNull
    private String code = "";
    // Because type is part of the key, saving one code as both own and saved makes two rows, and
    // deleting one type leaves the other.
    @NonNull
    private String type = "";
    // Read directly as fields by AddHomeWorkActivity.
    public String city = "";
    public String area = "";
    private String postalcode = "";
    private String ptype = "";
    private String subType = "";
    private String phoneNumber = "";
    // Path of the place's first image, relative to Api.base_url.
    private String imglink = "";
    private String ward = "";
    private String zone = "";
    private String route = "";
    // Metres from the point the search was made from.
    private float distance;
    private String subArea = "";
    private String name = "";
    private String placeName = "";
    private String holdingNumber = "";
    private String roadNameNumber = "";
    private String superSubArea = "";

    /**
     * The constructor Room uses.
     */
    public Place() {
    }

    // @Ignore stops Room from choosing between constructors; this one sets the thirteen server
    // fields and leaves the address parts, image link and distance at their defaults.
    @Ignore
    public Place(String pid, String address, String businessName, String lon, String lat, @NonNull String code, @NonNull String type,
                 String city, String area, String postalcode, String ptype, String subType, String phoneNumber) {
        this.pid = pid;
        this.address = address;
        this.businessName = businessName;
        this.lon = lon;
        this.lat = lat;
        this.code = code;
        this.type = type;
        this.city = city;
        this.area = area;
        this.postalcode = postalcode;
        this.ptype = ptype;
        this.subType = subType;
        this.phoneNumber = phoneNumber;
    }

    /**
     * The detailed form getPlaceCode builds, with the address parts; type stays "".
     */
    @Ignore
    public Place(String pid, String address, String businessName, String lon, String lat, @NonNull String code,
                 String city, String area, String postalcode, String ptype, String subType, String phoneNumber,
                 String name, String placeName, String holdingNumber, String roadNameNumber, String superSubArea, String subArea) {
        // Chains with an empty type, then sets the address parts; the parameter order differs from
        // the field order, with subArea last.
        this(pid, address, businessName, lon, lat, code, "", city, area, postalcode, ptype, subType, phoneNumber);
        this.name = name;
        this.placeName = placeName;
        this.holdingNumber = holdingNumber;
        this.roadNameNumber = roadNameNumber;
        this.superSubArea = superSubArea;
        this.subArea = subArea;
    }

    /**
     * A place without server id or type, as the route points and getRupantorPlace build it.
     */
    @Ignore
    public Place(String address, String businessName, String lon, String lat, @NonNull String code, String city, String area,
                 String postalcode, String ptype, String subType, String phoneNumber) {
        // pid and type both become empty; code is still required because it is half of the key.
        this("", address, businessName, lon, lat, code, "", city, area, postalcode, ptype, subType, phoneNumber);
    }

    public String getPid() {
        return pid;
    }

    // Room matches each getter and setter to its field by name, so they must keep following the
    // field names.
    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    @NonNull public String getCode() {
        return code;
    }

    // setCode and setType change the row's key, so inserting the place after either call adds a
    // new row instead of replacing the old one.
    public void setCode(@NonNull String code) {
        this.code = code;
    }

    @NonNull public String getType() {
        return type;
    }

    public void setType(@NonNull String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public String getPtype() {
        return ptype;
    }

    public void setPtype(String ptype) {
        this.ptype = ptype;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getImglink() {
        return imglink;
    }

    // CustomDialog calls this after an upload; the change stays in this object until
    // PlaceDao.setImglink writes it to the rows.
    public void setImglink(String imglink) {
        this.imglink = imglink;
    }

    public String getWard() {
        return ward;
    }

    public void setWard(String ward) {
        this.ward = ward;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getSubArea() {
        return subArea;
    }

    public void setSubArea(String subArea) {
        this.subArea = subArea;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getHoldingNumber() {
        return holdingNumber;
    }

    public void setHoldingNumber(String holdingNumber) {
        this.holdingNumber = holdingNumber;
    }

    public String getRoadNameNumber() {
        return roadNameNumber;
    }

    public void setRoadNameNumber(String roadNameNumber) {
        this.roadNameNumber = roadNameNumber;
    }

    public String getSuperSubArea() {
        return superSubArea;
    }

    public void setSuperSubArea(String superSubArea) {
        this.superSubArea = superSubArea;
    }
}
