/*
 * Exercises the static parsers and error reporters of JsonUtils under Robolectric: place lists and
 * single place objects, road geometry and the polylines drawn for it, marker choice by place type,
 * and the messages shown for Volley errors. The place tests reset the app through AppHarness.fresh
 * and then parse answers fetched over HTTP by get, so they depend on the server's fixed places.
 * The other cases build their JSON or objects inline. The error test shares one application
 * context, its default SharedPreferences and Robolectric's toast record across its loops, so each
 * round rewrites the token and resets the toasts first.
 */
package com.lannelia.lannelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.Road;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.JsonUtils;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** JsonUtils' parsers and error reporters, one test per family. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    /**
     * One application context for the whole class; the error reporters take it to show toasts and
     * to reach the default preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** getPlaces and getPlaceObj: the server's nearby list; a bad entry ends the list; "[]" gives none. */
    @Test
    public void placeListParsers() throws Exception {
        AppHarness.fresh();
        // The query is made at DMCH2001's own coordinates, so the first place's distance below is
        // about zero and the second lies more than 3000 m away.
        List<Place> near = JsonUtils.getPlaces(new JSONArray(get(Api.INSTANCE.getCategorynearbyurl() + "?longitude=90.3976&latitude=23.7257&subtype=Hospital")));
        assertEquals(List.of("DMCH2001", "SQRH2002"), codes(near));
        Place dmch = near.get(0);
        // Every field getPlaces fills is read into one list, so a mismatch shows all fields side
        // by side.
        assertEquals(List.of("1", "Secretariat Road, Bakshibazar", "Dhaka Medical College Hospital", "90.3976", "23.7257", "Dhaka", "Bakshibazar", "1000", "Health", "Hospital", "02-55165088", "images/DMCH2001.png"),
                List.of(dmch.getPid(), dmch.getAddress(), dmch.getBusinessName(), dmch.getLon(), dmch.getLat(), dmch.getCity(), dmch.getArea(), dmch.getPostalcode(), dmch.getPtype(), dmch.getSubType(), dmch.getPhoneNumber(), dmch.getImglink()));
        assertEquals(0f, dmch.getDistance(), 0.1f);
        assertTrue(near.get(1).getDistance() > 3000);

        // An empty array gives an empty list, not null.
        assertEquals(List.of(), JsonUtils.getPlaces(new JSONArray("[]")));
        // org.json accepts single quotes, which keeps these literals short; the ward string 'null'
        // comes back as an empty ward, as asserted below.
        String a = "{'id':'1','Address':'A','uCode':'AAAA1111','ward':'null','zone':'Z1'}";
        // The second entry has no uCode: parsing stops there, so the complete third entry is lost
        // too and only the first place remains.
        List<Place> cut = JsonUtils.getPlaces(new JSONArray("[" + a + ",{'id':'2','Address':'B'},{'id':'3','Address':'C','uCode':'CCCC3333'}]"));
        assertEquals(List.of("AAAA1111"), codes(cut));
        assertEquals("", cut.get(0).getWard());
        assertEquals("Z1", cut.get(0).getZone());
        // A distance that is not a number makes the entry unreadable; being the first entry, it
        // leaves the list empty.
        assertEquals(List.of(), JsonUtils.getPlaces(new JSONArray("[{'id':'1','Address':'A','uCode':'AAAA1111','distance_in_meters':'far'}]")));

        // getPlaceObj reads one object rather than an array, and the same keys yield the same
        // fields as in the list.
        List<Place> obj = JsonUtils.getPlaceObj(new JSONObject(a));
        assertEquals(1, obj.size()); // one object, five keys: one place
        for (Place p : obj) assertEquals(List.of("1", "A", "AAAA1111", "Z1"), List.of(p.getPid(), p.getAddress(), p.getCode(), p.getZone()));
        // Without an id the object yields no place at all, so the list is empty.
        assertEquals(List.of(), JsonUtils.getPlaceObj(new JSONObject("{'Address':'A','uCode':'AAAA1111'}")));
    }

    /** getPlace, getPlaceCode, getRupantorPlace: one place object (the server's geocode answer) and their required keys. */
    @Test
    public void singlePlaceParsers() throws Exception {
        AppHarness.fresh();
        // One geocode answer, parsed in turn by each of the three single-place readers below.
        JSONObject dmch = new JSONObject(get(Api.INSTANCE.getUrl_geo_search() + "DMCH2001"));
        Place p = JsonUtils.getPlace(dmch);
        assertEquals(List.of("1", "DMCH2001", "Chankharpul", "images/DMCH2001.png", "02-55165088"),
                List.of(p.getPid(), p.getCode(), p.getSubArea(), p.getImglink(), p.getPhoneNumber()));
        // An empty object still gives a Place, with an empty code rather than null.
        assertEquals("", JsonUtils.getPlace(new JSONObject()).getCode());
        // Here a distance that is not a number falls back to 0 instead of failing the whole place.
        assertEquals(0f, JsonUtils.getPlace(new JSONObject("{'uCode':'X','distance_in_meters':'far'}")).getDistance(), 0f);
        // An images entry keyed imageLink makes getPlace return null instead of a Place.
        assertNull(JsonUtils.getPlace(new JSONObject("{'images':[{'imageLink':'i.png'}]}")));

        Place c = JsonUtils.getPlaceCode(dmch);
        assertEquals(List.of("1", "Dhaka Medical College Hospital", "Chankharpul", "images/DMCH2001.png"),
                List.of(c.getPid(), c.getName(), c.getSubArea(), c.getImglink()));
        // getPlaceCode parses the numeric string '12.5' into the float 12.5.
        assertEquals(12.5f, JsonUtils.getPlaceCode(new JSONObject("{'id':'1','Address':'A','uCode':'X','distance_in_meters':'12.5'}")).getDistance(), 0f);
        // Without an id, getPlaceCode returns null.
        assertNull(JsonUtils.getPlaceCode(new JSONObject("{'Address':'A','uCode':'X'}")));
        // Here an images entry keyed image_link also makes the result null.
        assertNull(JsonUtils.getPlaceCode(new JSONObject("{'id':'1','Address':'A','uCode':'X','images':[{'image_link':'i.png'}]}")));

        Place r = JsonUtils.getRupantorPlace(new JSONObject("{'Address':'A','uCode':'X','city':'Dhaka','area':'Ramna','pType':'Bank'}"));
        // getRupantorPlace fills address, code, city, area and type from the keys of the same
        // names.
        assertEquals(List.of("A", "X", "Dhaka", "Ramna", "Bank"), List.of(r.getAddress(), r.getCode(), r.getCity(), r.getArea(), r.getPtype()));
        // Without uCode it returns null.
        assertNull(JsonUtils.getRupantorPlace(new JSONObject("{'Address':'A'}")));
    }

    /** getRoad and getPoly: GeoJSON lines turned into LatLng, bad answers give the roads read so far, condition picks the colour. */
    @Test
    public void roadParsersAndPolylines() {
        // One road row as the server sends it: the geometry is a GeoJSON string nested inside a
        // JSON string, with coordinates in longitude, latitude order.
        String good = "{'id':'1','road_name_number':'Road 2','area_id':'5','subarea_id':'9','road_condition':'Good','number_of_lanes':'3',"
                + "'ST_AsGeoJSON(road_geometry)':'{\"type\":\"LineString\",\"coordinates\":[[90.38,23.74],[90.39,23.75]]}'}";
        // The second row has no geometry; it ends parsing, so only the first road is kept.
        List<Road> roads = JsonUtils.getRoad("[" + good + ",{'id':'2','road_name_number':'Road 3'}]");
        assertEquals(1, roads.size());
        // GeoJSON pairs are swapped into LatLng(latitude, longitude): [90.38, 23.74] becomes
        // LatLng(23.74, 90.38).
        assertEquals(List.of(new LatLng(23.74, 90.38), new LatLng(23.75, 90.39)), roads.get(0).getCoordinates());
        // An empty array, a non-JSON body and truncated JSON all give an empty list rather than an
        // exception.
        for (String bad : new String[]{"[]", "Not Found", "[{"}) assertEquals(0, JsonUtils.getRoad(bad).size());

        // The polyline carries the road's points unchanged and a fixed width of 6.
        PolylineOptions line = JsonUtils.getPoly(roads.get(0));
        assertEquals(roads.get(0).getCoordinates(), line.getPoints());
        assertEquals(6f, line.getWidth(), 0f);
        assertEquals(Color.parseColor("#55AA55"), line.getColor());
        // 'Good, partly Bad' still gets Good's colour, while lowercase 'good' gets the colour for
        // other conditions, so the match is case-sensitive.
        assertEquals(Color.parseColor("#55AA55"), JsonUtils.getPoly(road("Good, partly Bad")).getColor());
        assertEquals(Color.parseColor("#D4A76A"), JsonUtils.getPoly(road("Bad")).getColor());
        assertEquals(Color.parseColor("#D46A6A"), JsonUtils.getPoly(road("good")).getColor());
    }

    /** mapMarker: the type picks the marker, a matching sub-type overrides it. */
    @Test
    public void mapMarkerPicksByTypeThenSubType() {
        // One type and sub-type pair per drawable; Map.of needs distinct keys, so each marker is
        // tested exactly once.
        Map<Integer, String[]> cases = Map.of(
                R.drawable.food_marker, new String[]{"Fast Food", ""},
                R.drawable.bank_marker, new String[]{"Bank", "ATM"},
                R.drawable.fuel, new String[]{"Fuel", ""},
                R.drawable.healthcare, new String[]{"Health", "Hospital"},
                R.drawable.shop, new String[]{"Food", "Super Market"},
                R.drawable.government, new String[]{"Government", "Police Station"},
                R.drawable.others, new String[]{"Hotel", "Public Toilet"});
        for (Map.Entry<Integer, String[]> c : cases.entrySet()) {
            Place p = new Place();
            p.setPtype(c.getValue()[0]);
            p.setSubType(c.getValue()[1]);
            // The type string is the assertion message, so a failure names its case.
            assertEquals(c.getValue()[0], (int) c.getKey(), JsonUtils.mapMarker(p));
        }
    }

    /** handleResponse / handleResponse2 tell the same message per error; logResponse clears the token only on 401 and 440. */
    @Test
    public void errorReporters() {
        // Each Volley error class paired with the text both reporters must give; the plain
        // VolleyError covers the fallback message.
        Object[][] cases = {
                {new NoConnectionError(), "Server is not connected to internet. Please contact with Admin panel."},
                {new NetworkError(), "Your device is not connected to internet."},
                {new ParseError(), "Parse Error. Please contact with Admin panel."},
                {new AuthFailureError(), "server couldn't find the authenticated request. Please contact with Admin panel."},
                {new ServerError(), "Server is not responding. Please contact with Admin panel."},
                {new TimeoutError(), "Connection timeout. Please try again or contact with Admin panel."},
                {new VolleyError(), "An unknown error occurred. Please contact with Admin panel."}};
        for (Object[] c : cases) {
            // handleResponse2 returns the text, and handleResponse shows the same text as a toast.
            assertEquals(c[1], JsonUtils.handleResponse2((VolleyError) c[0], context));
            JsonUtils.handleResponse((VolleyError) c[0], context);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // With no active network, a NoConnectionError is reported as the device's problem, so the
        // reporter checks connectivity before it chooses the message.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Your device is not connected to internet.", JsonUtils.handleResponse2(new NoConnectionError(), context));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Status 0 stands for no response at all and is built below as a TimeoutError.
        for (int status : new int[]{401, 440, 500, 0}) {
            // The token is written again each round because the 401 and 440 rounds remove it.
            prefs.edit().putString("token", "t").commit();
            // Reset, so a null latest toast means logResponse showed nothing in this round.
            ShadowToast.reset();
            // The NetworkResponse carries the status code that logResponse reads.
            VolleyError error = status == 0 ? new TimeoutError()
                    : new VolleyError(new NetworkResponse(status, "{}".getBytes(), false, 0, List.of()));
            JsonUtils.logResponse(error, context);
            boolean ended = status == 401 || status == 440;
            assertEquals(ended ? null : "t", prefs.getString("token", null));
            // 401 and 440 end the session, 500 reports a server problem, and a timeout shows no
            // toast.
            assertEquals(ended ? "Session expired. Please login again to continue!!!"
                    : status == 500 ? "Server connection problem, please try again after some time." : null, ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * A road with the given condition and no coordinates, used only to check colours.
     */
    private static Road road(String condition) {
        return new Road("1", "R", "1", "1", condition, 1, new ArrayList<>());
    }

    private static List<String> codes(List<Place> places) {
        List<String> out = new ArrayList<>();
        for (Place p : places) out.add(p.getCode());
        return out;
    }

    /** An answer of the backend stand-in, fetched through the proxy settings the app uses. */
    private static String get(String url) throws Exception {
        // openStream goes through the JVM's URL handling, so the http proxy properties apply; an
        // error status throws rather than returning a body.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
