/*
 * Turns JSON from a place and road service into Place and Road objects, and turns Volley request
 * failures into messages for the user. Most place parsers need Address, uCode and id, set missing
 * optional fields to empty text, and set ward, zone, route, image, distance and phone on the Place
 * only when the value means something. getRoad reads road rows that each hold a GeoJSON line;
 * getPoly and mapMarker then turn Roads and Places into Mapbox polyline options and marker icons.
 * The error helpers sort a VolleyError by its type, cause and message, then show a Toast, return
 * the text, or clear the stored "token" preference on a 401 or 440 response.
 */
package com.lannelia.lannelia.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lannelia.lannelia.Models.Road;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The class has no fields, so its methods share no state and can be called in any order.
 */
public final class JsonUtils {


    /**
     * Builds one Place for each element of the array, in order. Address, uCode and id are
     * required; every other field becomes empty text when absent. A single outer catch handles any
     * exception, including a missing required key or a distance_in_meters that is not a number.
     * That catch ends the loop, so the caller gets the places parsed before the bad element, which
     * may be an empty list.
     */
    public static ArrayList<Place> getPlaces(JSONArray data){
        ArrayList<Place> places = new ArrayList<>();
        try {
            for (int i = 0; i < data.length(); i++) {
                String businessName="";
                // status is never read from the JSON, so every Place built here gets empty status
                // text.
                String status="";
                JSONObject obj = data.getJSONObject(i);
                String address = obj.getString("Address");
                if(obj.has("business_name")){ businessName=obj.getString("business_name");}
                String longitude =obj.has("longitude")?obj.getString("longitude"):"";
                String latitude =obj.has("latitude")?obj.getString("latitude"):"";
                String code = obj.getString("uCode");
                String id = obj.getString("id");
                String area =obj.has("area")?obj.getString("area"):"";
                String city =obj.has("city")?obj.getString("city"):"";
                String pcode =obj.has("postCode")?obj.getString("postCode"):"";
                String pType =obj.has("pType")?obj.getString("pType"):"";
                String subtype =obj.has("subType")?obj.getString("subType"):"";
                String route =obj.has("route_description")?obj.getString("route_description"):"";
                String ward =obj.has("ward")?obj.getString("ward"):"";
                String zone =obj.has("zone")?obj.getString("zone"):"";
                String phone =obj.has("contact_person_phone")?obj.getString("contact_person_phone"):"";
                JSONArray images;
                // A missing images key becomes an empty array, so the length check further down
                // needs no null test.
                if(obj.has("images"))
                    images=obj.getJSONArray("images");
                else
                    images=new JSONArray();

                Log.d("JsonUtils","address: "+address);

                Place place = new Place(id,address,businessName,longitude,latitude,
                        code,status,city,area,pcode,pType,subtype,phone
                );
                // The check treats empty text and the literal text "null" alike, so either one
                // leaves ward and zone unset instead of storing placeholder text.
                if (ward.length()>0&&!ward.equals("null")) place.setWard(ward);
                if (zone.length()>0&&!zone.equals("null")) place.setZone(zone);
                // Only the first image is kept, read from its "imageLink" key; a first element
                // that is not an object, or that lacks that key, throws and ends the loop.
                if (images.length()>0)
                    place.setImglink(images.getJSONObject(0).getString("imageLink"));
                if (route.length()>0&&!route.equals("null"))
                    place.setRoute(route);

                if(obj.has("distance_in_meters")){
                    // Float.parseFloat accepts text such as "125.5"; other text throws
                    // NumberFormatException, which here only the outer catch handles.
                    place.setDistance(Float.parseFloat(obj.getString("distance_in_meters")));

                }
                // Phone text of four characters or fewer is not set as the phone number: "1234" is
                // skipped, while "12345" is set. The raw phone value still goes to the constructor
                // either way.
                if (phone.length()>4)
                    place.setPhoneNumber(phone);
                places.add(place);
            }
            return  places;
        }catch (Exception e){
            // Concatenating with empty text gives the log call a non-null string even when the
            // exception has no localized message.
            Log.d("JsonUtils",e.getLocalizedMessage()+"");
        }


        return  places;
    }

    /**
     * Parses one place object into a list of at most one Place, using the same field rules as
     * getPlaces. An object with no keys skips the loop and yields an empty list. A missing
     * Address, uCode or id, or any other exception, is logged and also yields an empty list,
     * because the place is added only at the end of the loop body.
     */
    public static ArrayList<Place> getPlaceObj(JSONObject obj){
        ArrayList<Place> places = new ArrayList<>();
        try {
            for (int i = 0; i < obj.length(); i++) {
                String businessName="";
                String status="";
                String address = obj.getString("Address");
                if(obj.has("business_name")){ businessName=obj.getString("business_name");}
                String longitude =obj.has("longitude")?obj.getString("longitude"):"";
                String latitude =obj.has("latitude")?obj.getString("latitude"):"";
                String code = obj.getString("uCode");
                String id = obj.getString("id");
                String area =obj.has("area")?obj.getString("area"):"";
                String city =obj.has("city")?obj.getString("city"):"";
                String pcode =obj.has("postCode")?obj.getString("postCode"):"";
                String pType =obj.has("pType")?obj.getString("pType"):"";
                String subtype =obj.has("subType")?obj.getString("subType"):"";
                String route =obj.has("route_description")?obj.getString("route_description"):"";
                String ward =obj.has("ward")?obj.getString("ward"):"";
                String zone =obj.has("zone")?obj.getString("zone"):"";
                String phone =obj.has("contact_person_phone")?obj.getString("contact_person_phone"):"";
                JSONArray images;
                if(obj.has("images"))
                    images=obj.getJSONArray("images");
                else
                    images=new JSONArray();

                Place place = new Place(id,address,businessName,longitude,latitude,
                        code,status,city,area,pcode,pType,subtype,phone
                );
                if (ward.length()>0&&!ward.equals("null")) place.setWard(ward);
                if (zone.length()>0&&!zone.equals("null")) place.setZone(zone);
                if (images.length()>0)
                    place.setImglink(images.getJSONObject(0).getString("imageLink"));
                if (route.length()>0&&!route.equals("null"))
                    place.setRoute(route);

                if(obj.has("distance_in_meters")){
                    place.setDistance(Float.parseFloat(obj.getString("distance_in_meters")));

                }
                if (phone.length()>4)
                    place.setPhoneNumber(phone);
                places.add(place);
                // The object is one place, whatever number of keys it has.
                break;
            }
            return  places;
        }catch (Exception e){
            Log.d("JsonUtils",e.getLocalizedMessage()+"");
        }


        return  places;
    }


    /**
     * Builds the detailed Place from one object, passing place_name, holding_number,
     * road_name_number, super_sub_area and sub_area to the longer constructor. Address, uCode and
     * id are required: a missing one raises JSONException, which is logged and turned into a null
     * return, so callers must check for null.
     */
    public static Place getPlaceCode(JSONObject j){
        Place place=null;
        try {
            String longitude =j.has("longitude")?j.getString("longitude"):"";
            String latitude =j.has("latitude")?j.getString("latitude"):"";
            String address = j.getString("Address");
            String code = j.getString("uCode");
            String id = j.getString("id");
            String area =j.has("area")?j.getString("area"):"";
            String place_name = j.has("place_name") ? j.getString("place_name") : "";
            String businessName="";
            if(j.has("business_name")){ businessName=j.getString("business_name");}
            String holding_number = j.has("holding_number") ? j.getString("holding_number") : "";
            String road_name_number = j.has("road_name_number") ? j.getString("road_name_number") : "";
            String super_sub_area = j.has("super_sub_area") ? j.getString("super_sub_area") : "";
            String  sub_area = j.has("sub_area") ? j.getString("sub_area") : "";

            String city =j.has("city")?j.getString("city"):"";
            String pcode =j.has("postCode")?j.getString("postCode"):"";
            String pType =j.has("pType")?j.getString("pType"):"";
            String subtype =j.has("subType")?j.getString("subType"):"";
            String route =j.has("route_description")?j.getString("route_description"):"";
            String ward =j.has("ward")?j.getString("ward"):"";
            String zone =j.has("zone")?j.getString("zone"):"";
            String phone =j.has("contact_person_phone")?j.getString("contact_person_phone"):"";
            JSONArray images;
            if(j.has("images"))
                images=j.getJSONArray("images");
            else
                images=new JSONArray();
            place = new Place(
                    id,address,businessName,longitude,latitude,
                    code,city,area,pcode,pType,subtype,phone,businessName,place_name,
                    holding_number, road_name_number, super_sub_area, sub_area
            );
            if (ward.length()>0&&!ward.equals("null")) place.setWard(ward);
            if (zone.length()>0&&!zone.equals("null")) place.setZone(zone);
            // The id is also stored through setPid when it is non-empty and not the text "null".
            if (id.length()>0&&!id.equals("null")) place.setPid(id);
            if (images.length()>0)
                place.setImglink(images.getJSONObject(0).getString("imageLink"));
            if (route.length()>0&&!route.equals("null"))
                place.setRoute(route);

            if(j.has("distance_in_meters")){
                try {
                    place.setDistance(Float.parseFloat(j.getString("distance_in_meters")));
                }catch (NumberFormatException e){
                    // distance is optional; keep the place without it
                }
            }
            // Same phone rule as the list parsers: more than four characters are needed before the
            // number is set.
            if (phone.length()>4)
                place.setPhoneNumber(phone);
            return  place;
        }catch (JSONException e){
            Log.d("JsonUtils",e.getLocalizedMessage()+"");
        }
        return  null;

    }

    /**
     * The most lenient of the parsers: every field, including Address, uCode and id, is optional
     * and becomes empty text. JSONException can therefore come only from the images data, for
     * example when images is not an array or its first element lacks "image_link". In that case
     * the error is logged and null is returned.
     */
    public static Place getPlace(JSONObject j){
        Place place=null;
        try {
            String longitude = j.has("longitude")?j.getString("longitude"):"";
            String latitude = j.has("latitude")?j.getString("latitude"):"";
            String address =j.has("Address")?j.getString("Address"):"";
            String business_name=j.has("business_name")?j.getString("business_name"):"";
            String code =j.has("uCode")?j.getString("uCode"):"";
            String id = j.has("id")?j.getString("id"):"";
            String area =j.has("area")?j.getString("area"):"";
            String sub_area =j.has("sub_area")?j.getString("sub_area"):"";
            String city =j.has("city")?j.getString("city"):"";
            String pcode =j.has("postCode")?j.getString("postCode"):"";
            String pType =j.has("pType")?j.getString("pType"):"";
            String subtype =j.has("subType")?j.getString("subType"):"";
            String route =j.has("route_description")?j.getString("route_description"):"";
            String ward =j.has("ward")?j.getString("ward"):"";
            String zone =j.has("zone")?j.getString("zone"):"";
            String phone =j.has("contact_person_phone")?j.getString("contact_person_phone"):"";
            JSONArray images;
            if(j.has("images"))
                images=j.getJSONArray("images");
            else
                images=new JSONArray();

            // Status goes in as empty text, and sub_area is set afterwards through setSubArea
            // instead of through the constructor.
            place = new Place(id,address,business_name,longitude,latitude,
                    code,"",city,area,pcode,pType,subtype,phone);
            if (ward.length()>0&&!ward.equals("null")) place.setWard(ward);
            if (zone.length()>0&&!zone.equals("null")) place.setZone(zone);
            if (sub_area.length()>0&&!sub_area.equals("null")) place.setSubArea(sub_area);
            if (id.length()>0&&!id.equals("null")) place.setPid(id);
            if (images.length()>0)
                place.setImglink(images.getJSONObject(0).getString("image_link"));
            if (route.length()>0&&!route.equals("null"))
                place.setRoute(route);

            if(j.has("distance_in_meters")){
                try {
                    place.setDistance(Float.parseFloat(j.getString("distance_in_meters")));
                }catch (NumberFormatException e){
                    // distance is optional; keep the place without it
                }
            }
            if (phone.length()>4)
                place.setPhoneNumber(phone);
            return  place;
        }catch (JSONException e){
            Log.d("JsonUtils",e.getLocalizedMessage()+"");
        }
        return  null;

    }

    /**
     * Builds a Place through the constructor that takes district and thana; no id, ward, zone,
     * image, route, distance or phone is read. Address and uCode are required, and a missing one
     * is logged and gives a null return.
     */
    public static Place getRupantorPlace(JSONObject obj){
        String businessName="";
        try {
            String address = obj.getString("Address");
            if(obj.has("business_name")){ businessName=obj.getString("business_name");}
            String longitude =obj.has("longitude")?obj.getString("longitude"):"";
            String latitude =obj.has("latitude")?obj.getString("latitude"):"";
            String code = obj.getString("uCode");
            String city =obj.has("city")?obj.getString("city"):"";
            String area =obj.has("area")?obj.getString("area"):"";
            String pcode =obj.has("postCode")?obj.getString("postCode"):"";
            String pType =obj.has("pType")?obj.getString("pType"):"";
            String thana =obj.has("thana")?obj.getString("thana"):"";
            String district =obj.has("district")?obj.getString("district"):"";
            return new Place(address,businessName,longitude,latitude,code, city, area, pcode,pType,
                    district,thana);
        }catch (JSONException e){
            Log.d("JsonUtils",e.getLocalizedMessage()+"");
        }
    return null;
    }

    /**
     * Shows one short Toast describing the failure. The branches are tested in order and only the
     * first match shows, so the order matters. In Volley, NoConnectionError is a subclass of
     * NetworkError, so it must be tested first. ConnectException is a SocketException, so it is
     * reported as a lost connection before the timeout branch is reached.
     */
    public static void  handleResponse(VolleyError error, Context context) {

        String res;
        if (error instanceof NoConnectionError) {
            // For a NoConnectionError, the device's own network state picks the message: a network
            // that is connected or connecting points at the far side, and anything else means the
            // device is offline. A null ConnectivityManager counts as no network.
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
            if (activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting()) {
                res = "Server is not connected to internet. Please contact with Admin panel.";
                Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

            } else {
                res = "Your device is not connected to internet.";
                Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

            }
        } else if (error instanceof NetworkError
                || error.getCause() instanceof ConnectException
                || (error.getMessage() != null && error.getMessage().contains(
                "connection"))) {
            // The message test is case-sensitive: "connection" does not match "Connection timed
            // out", so such a message passes this branch and reaches the timeout branch.
            res = "Your device is not connected to internet.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        } else if (error.getCause() instanceof MalformedURLException) {
            // A MalformedURLException cause means the request URL itself could not be built, so
            // the text asks the user to retry or report it.
            res = "Bad Request. Please try again or contact with Admin panel.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        } else if (error instanceof ParseError
                || error.getCause() instanceof IllegalStateException
                || error.getCause() instanceof JSONException
                || error.getCause() instanceof XmlPullParserException) {
            // Parse failures are matched both as Volley's ParseError and by the parser exception
            // given as the cause, so a JSONException wrapped in another VolleyError still lands
            // here.
            res = "Parse Error. Please contact with Admin panel.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        } else if (error.getCause() instanceof OutOfMemoryError) {
            res = "Out Of Memory Error. Please contact with Admin panel.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        } else if (error instanceof AuthFailureError) {
            // AuthFailureError is tested after the connection, URL, parse and memory branches, so
            // one whose cause matches an earlier branch shows that earlier message instead.
            res = "server couldn't find the authenticated request. Please contact with Admin panel.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        } else if (error instanceof ServerError
                || error.getCause() instanceof ServerError) {
            // ServerError is matched both directly and when it is the cause of another
            // VolleyError.
            res = "Server is not responding. Please contact with Admin panel.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        } else if (error instanceof TimeoutError
                || error.getCause() instanceof SocketTimeoutException
                || error.getCause() instanceof ConnectTimeoutException
                || error.getCause() instanceof SocketException
                || (error.getMessage() != null && error.getMessage().contains(
                "Connection timed out"))) {
            // SocketException here covers only socket failures other than ConnectException, which
            // the earlier connection branch already took.
            res = "Connection timeout. Please try again or contact with Admin panel.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        } else {
            // Anything not matched above, including a VolleyError with no cause and no message,
            // gets this generic text.
            res = "An unknown error occurred. Please contact with Admin panel.";
            Toast.makeText(context, "" + res, Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * A refusal that carries a body shows the server's "message" (or the body itself); any other
     * error is reported by its kind, as handleResponse does.
     */
    public static void showServerMessage(VolleyError error, Context context) {
        // Both the response and its data must be non-null; an error without a response body is
        // handed to handleResponse instead.
        if (error.networkResponse != null && error.networkResponse.data != null) {
            // The bytes are decoded with the platform's default charset.
            String body = new String(error.networkResponse.data);
            try {
                // body is replaced only when the text parses as JSON and has a "message" key. On
                // any JSONException the raw body text is shown unchanged, such as an HTML error
                // page.
                body = new JSONObject(body).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Toast.makeText(context, body, Toast.LENGTH_LONG).show();
        } else {
            handleResponse(error, context);
        }
    }

    /**
     * Sorts the error with the same branches, in the same order, as handleResponse, but returns
     * the text and shows nothing. A change to one chain needs the same change in the other to keep
     * the two messages in step.
     */
    public static String  handleResponse2(VolleyError error, Context context) {

        String res;
        if (error instanceof NoConnectionError) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = null;
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
            if (activeNetwork != null
                    && activeNetwork.isConnectedOrConnecting()) {
                res = "Server is not connected to internet. Please contact with Admin panel.";

            } else {
                res = "Your device is not connected to internet.";


            }
        } else if (error instanceof NetworkError
                || error.getCause() instanceof ConnectException
                || (error.getMessage() != null && error.getMessage().contains(
                "connection"))) {
            res = "Your device is not connected to internet.";


        } else if (error.getCause() instanceof MalformedURLException) {
            res = "Bad Request. Please try again or contact with Admin panel.";


        } else if (error instanceof ParseError
                || error.getCause() instanceof IllegalStateException
                || error.getCause() instanceof JSONException
                || error.getCause() instanceof XmlPullParserException) {
            res = "Parse Error. Please contact with Admin panel.";


        } else if (error.getCause() instanceof OutOfMemoryError) {
            res = "Out Of Memory Error. Please contact with Admin panel.";


        } else if (error instanceof AuthFailureError) {
            res = "server couldn't find the authenticated request. Please contact with Admin panel.";


        } else if (error instanceof ServerError
                || error.getCause() instanceof ServerError) {
            res = "Server is not responding. Please contact with Admin panel.";


        } else if (error instanceof TimeoutError
                || error.getCause() instanceof SocketTimeoutException
                || error.getCause() instanceof ConnectTimeoutException
                || error.getCause() instanceof SocketException
                || (error.getMessage() != null && error.getMessage().contains(
                "Connection timed out"))) {
            res = "Connection timeout. Please try again or contact with Admin panel.";


        } else {
            res = "An unknown error occurred. Please contact with Admin panel.";


        }
        // res is assigned on every branch, so the returned text is never null.
        return res;
    }




    /**
     * Acts only when the error carries a network response: it logs the body, then the HTTP status
     * decides the Toast. An error without a response shows nothing at all.
     */
    public static void  logResponse(VolleyError error, Context context) {

        if (error.networkResponse != null) {
            try {

                // The body is decoded as UTF-8 only for the debug log.
                Log.d("error response ", "" + new String(error.networkResponse.data, "UTF-8"));
                SharedPreferences sharedpreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedpreferences.edit();

                if (error != null) {

                    // Status 401 and status 440 both count as an expired session. Every other
                    // status, including server errors, gets the generic retry message and leaves
                    // the preferences untouched.
                    switch (error.networkResponse.statusCode) {
                        case 401:
                        case 440:
                            Toast.makeText(context, "Session expired. Please login again to continue!!!", Toast.LENGTH_LONG).show();


                            // Removing "token" from the default SharedPreferences means any code
                            // that reads it afterwards finds no session. commit writes
                            // synchronously, so the removal is stored before this method returns.
                            editor.remove("token");
                            editor.commit();
                            break;
                        default:
                            Toast.makeText(context, "Server connection problem, please try again after some time.", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }


    }





    /**
     * Parses a JSON array string of road rows into Road objects. Each row needs id,
     * road_name_number, area_id, subarea_id, road_condition, number_of_lanes and a geometry
     * string. A JSONException, including a malformed top-level string, is logged and the roads
     * parsed before it are returned. A non-numeric number_of_lanes throws NumberFormatException,
     * which is not caught here and reaches the caller.
     */
    public static ArrayList<Road> getRoad(String result){
        ArrayList<Road> roads = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i<jsonArray.length();i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                String id= obj.getString("id");
                String name = obj.getString("road_name_number");
                String  area =obj.getString("area_id");
                String  sub =obj.getString("subarea_id");
                String condition =obj.getString("road_condition");
                // number_of_lanes is read as text and then parsed, so the JSON value "2" and the
                // number 2 both give 2.
                int lanes = Integer.parseInt(obj.getString("number_of_lanes"));
                // The geometry arrives as a string holding GeoJSON under a key that is the literal
                // column text, so it is parsed a second time below.
                String coordinates = obj.getString("ST_AsGeoJSON(road_geometry)");

                ArrayList<LatLng> latLngs = new ArrayList<>();
                JSONObject geometry = new JSONObject(coordinates);
                JSONArray coor = geometry.getJSONArray("coordinates");
                // Each element of coordinates must itself be an array of at least two values; a
                // point is built from the first two, and any further value is ignored.
                for (int j = 0;j<coor.length();j++){
                    // GeoJSON stores points as [longitude, latitude]
                    JSONArray point = coor.getJSONArray(j);
                    double latitude= Double.parseDouble(point.getString(1));
                    double longitude= Double.parseDouble(point.getString(0));
                    // LatLng takes latitude first, which is why the two values are swapped: for
                    // example [10.5, 20.25] becomes LatLng(20.25, 10.5).
                    LatLng latLng = new LatLng(latitude,longitude);
                    latLngs.add(latLng);
                }

                Road road = new Road(id,name,area,sub,condition,lanes,latLngs);
                roads.add(road);
            }


        }catch (JSONException e){
            Log.e("jsonparseerror",e.getMessage());
        }
        return roads;
    }

    /**
     * Turns a Road into Mapbox polyline options, adding its points in stored order so the line
     * follows the road's coordinate sequence.
     */
    public static PolylineOptions getPoly(Road road){
        ArrayList<LatLng> latLngs = road.getCoordinates();
        PolylineOptions polylineOptions = new PolylineOptions();
        for (LatLng i : latLngs){
            polylineOptions.add(i);

        }
        // The colour is chosen by case-sensitive substring. A condition containing "Good" wins
        // even if it also contains "Bad". Any other text, including lower-case "good" or an empty
        // condition, gets the last colour.
        if (road.getRoadCondition().contains("Good")){
            polylineOptions.color(Color.parseColor("#55AA55"));
        }
        else if (road.getRoadCondition().contains("Bad")){
            polylineOptions.color(Color.parseColor("#D4A76A"));
        }
        else {
            polylineOptions.color(Color.parseColor("#D46A6A"));
        }
        // Width grows with the lane count: 3 lanes give width 6, and 0 lanes give width 0.
        polylineOptions.width(road.getNum_of_lanes()*2);

        return polylineOptions;
    }

    /**
     * Picks a marker drawable from the place's type and subtype. Every test runs and a later match
     * overwrites an earlier one, so subtype matches, which come last, beat type matches, and
     * within each group the later keyword wins. For example, pType "Food" with subType "Hospital"
     * gives the healthcare icon. Matching uses lower-cased substrings, so a subtype such as
     * "Supermarket" also matches "market".
     */
    public static int mapMarker(Place place){
        int md = R.drawable.others;
        if (place.getPtype().toLowerCase().contains("food")){
            md = R.drawable.food_marker;
        }
        if (place.getPtype().toLowerCase().contains("religious place")){
            md = R.drawable.religious_place;
        }
        if (place.getPtype().toLowerCase().contains("bank")){
            md = R.drawable.bank_marker;
        }
        if (place.getPtype().toLowerCase().contains("bank")){
            md = R.drawable.bank_marker;
        }
        if (place.getPtype().toLowerCase().contains("education")){
            md = R.drawable.education_marker;
        }
        if (place.getPtype().toLowerCase().contains("hotel")){
            md = R.drawable.hotel_marker;
        }
        if (place.getPtype().toLowerCase().contains("fuel")){
            md = R.drawable.fuel;
        }
        // Setting the default icon here still does something: for a public toilet subtype, it
        // overrides any icon chosen from pType, such as the food icon.
        if (place.getSubType().toLowerCase().contains("public toilet")){
            md = R.drawable.others;
        }
        if (place.getSubType().toLowerCase().contains("hospital")){
            md = R.drawable.healthcare;
        }
        if (place.getSubType().toLowerCase().contains("pharmacy")){
            md = R.drawable.healthcare;
        }
        if (place.getSubType().toLowerCase().contains("police station")){
            md = R.drawable.government;
        }
        // These subtype keywords, like general store and market below, all map to the shop icon.
        if (place.getSubType().toLowerCase().contains("bkash")){
            md = R.drawable.shop;
        }
        if (place.getSubType().toLowerCase().contains("ucash")){
            md = R.drawable.shop;
        }
        if (place.getSubType().toLowerCase().contains("surecash")){
            md = R.drawable.shop;
        }
        if (place.getSubType().toLowerCase().contains("general store")){
            md = R.drawable.shop;
        }
        if (place.getSubType().toLowerCase().contains("market")){
            md = R.drawable.shop;
        }
        if (place.getSubType().toLowerCase().contains("parking")){
            md = R.drawable.parkinggarage;
        }




        // With no keyword match, the result stays R.drawable.others.
        return md;
    }






}
