/*
 * Holds one road's details, all set once in the constructor; only its points, condition and lane
 * count can be read back.
 */
package com.lannelia.lannelia.Models;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;

/**
 * One road as JsonUtils.getRoad reads it: its line points, condition and lane count.
 */
public class Road {
    private final String id;
    private final String name;
    private final String area;
    private final String subArea;
    private final String roadCondition;
    private final int num_of_lanes;
    /**
     * The list passed in is stored as it is, not copied, so the caller's later changes show
     * through getCoordinates.
     */
    private final ArrayList<LatLng> coordinates;

    public Road(String id, String name, String area, String subArea, String roadCondition, int num_of_lanes, ArrayList<LatLng> coordinates) {
        this.id = id;
        this.name = name;
        this.area = area;
        this.subArea = subArea;
        this.roadCondition = roadCondition;
        this.num_of_lanes = num_of_lanes;
        this.coordinates = coordinates;
    }

    public ArrayList<LatLng> getCoordinates() {
        return coordinates;
    }

    public String getRoadCondition() {
        return roadCondition;
    }

    public int getNum_of_lanes() {
        return num_of_lanes;
    }
}
