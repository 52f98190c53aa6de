package com.lannelia.lannelia.Activities

import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.SimplifiedCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.location.LocationEnginePriority
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.api.directions.v5.models.DirectionsResponse
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerOptions
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin
import com.mapbox.mapboxsdk.plugins.locationlayer.modes.RenderMode
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute
import retrofit2.Response
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * Hosts the map and receives the callbacks of the nearby, explore and own-place fragments, the
 * menus, map readiness, location permission and the location engine.
 */
class MainActivity : AppCompatActivity(),
    SearchNearbyFragment.SearchNearby,
    ExploreNearbyFragment.NearbySerchType,
    OwnPlaceFragment.PlaceDataPass,
    PopupMenu.OnMenuItemClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback, PermissionsListener,
    LocationEngineListener {

    private var map: MapboxMap? = null
    private var mapView: MapView? = null
    private var place: Place? = null
    private var originLocation: Location? = null
    private var lat: Double? = null
    private var lon: Double? = null
    private var navroute: NavigationRoute.Builder? = null
    private var navigationMapRoute: NavigationMapRoute? = null
    private var currentRoute: DirectionsRoute? = null
    private var destinationMarker: Marker? = null
    private var originPosition: Point? = null
    private var longitude:Double= 0.0
    private var latitude:Double= 0.0
    private var destinationPosition: Point? = null
    private var mBottomSheetNavigation: BottomSheetBehavior<*>? = null
    private var permissionsManager: PermissionsManager? = null
    /**
     * The order must match the indexes handled in SelectDirections: 0 opens
     * LanneliaDirectionsActivity, 1 runs MapboxDirections.
     */
    private val items: Array<CharSequence> = arrayOf("Lannelia Directions(Beta)","Mapbox Directions")
    private var locationEngine: LocationEngine? = null
    private var locationPlugin: LocationLayerPlugin? = null

    fun IntentDataCheck() {
        // A data URI takes precedence over every extra. The extras are checked in the order
        // place_details, Type, result, and only the first one present is handled.
        if (intent.data != null) {
            val action: String? = intent.action
            val uri: Uri? = intent.data
            val schme: String? = uri!!.toString()
            // The last non-empty path segment is the place name or code
            val segmentTo: List<String> = schme!!.split("\\s*/\\s*".toRegex()).dropLastWhile { it.isEmpty() }
            // Trailing empty segments were dropped, so "…/ABCD1234/" still yields "ABCD1234". A
            // URI made only of slashes leaves an empty list, and the index of -1 throws.
            generatelist(segmentTo.toTypedArray().get(segmentTo.toTypedArray().size -1))

        }

        else if(intent.getSerializableExtra("place_details") != null) {
             // The extra must be a Place, or the cast throws ClassCastException.
             place = intent.getSerializableExtra("place_details") as Place
            Log.d("place_details", "" + "address" + place!!.address)
            setDataonMap(place!!)
        }
        else if(intent.getSerializableExtra("Type")!= null)
        {
            BottomSheetDown()
            ClearMap()
            val fragmentForBundle =SearchNearbyFragment()
            val bundle= Bundle()
            bundle.putSerializable("Type",this.intent.getSerializableExtra("Type"))
            // originLocation is null until a fix arrives, and a null is passed through as-is.
            bundle.putParcelable("Location",originLocation)
            fragmentForBundle.setArguments(bundle)
            loadFragment(fragmentForBundle,"SearchNearby")
            BottomSheetBehavior(R.id.bottom_sheet_list)
        } else if(intent.getSerializableExtra("result") != null) {
            place = intent.getSerializableExtra("result") as Place
            Log.d("DataCheck","" +place!!.address)
            setDataonMap(place!!)
        }
        else{
            Log.d("DataCheck", "Bundle Null")
        }
    }

    private fun ClearMap() {
        if (map != null) {
            map!!.clear()
        }
        if (destinationMarker != null) {
            map!!.removeMarker(destinationMarker!!)
        }
        // The route line belongs to NavigationMapRoute, not to the map's annotations, so it is
        // removed through NavigationMapRoute.
        if (navigationMapRoute != null) {
            navigationMapRoute!!.removeRoute()
        }
    }

    private fun setCameraPosition(newLatLng: LatLng) {

        val position = CameraPosition.Builder()
            .target(LatLng(newLatLng.latitude, newLatLng.longitude)) // Sets the new camera position
            .zoom(17.0) // Sets the zoom
            .bearing(0.0) // Rotate the camera
            .tilt(30.0) // Set the camera tilt
            .build() // Creates a CameraPosition from the builder

        // Animates for 5000 ms, which is 5 seconds.
        map!!.animateCamera(CameraUpdateFactory.newCameraPosition(position), 5000)

    }

    private fun setCameraPosition(newLatLng: LatLng, zoom: Double) {
        // Jumps straight to the position with no animation.
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(newLatLng.latitude, newLatLng.longitude), zoom))
    }

    private fun shareAction(stringValue: String) {

        // Only codes of four capital letters followed by four digits, such as "ABCD1234", are
        // shared. Any other value does nothing.
        val pattern: Pattern = Pattern.compile("^[A-Z]{4}\\d{4}\$")

        if (pattern.matcher(stringValue).matches()) {
            val bundle = Bundle()
            bundle.putString("share_code", stringValue)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, Api.url_share_code + stringValue)
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }


    }

    private fun getRoute(
        origin: Point?,
        destination: Point?
    ) {
        val progressBar2 = findViewById<ProgressBar>(R.id.progressBarDistance)
        progressBar2.visibility = View.VISIBLE
        Log.d(
            TAG,
            "origin: $origin Dest: $destination"
        )
        // The token is "pk." plus the gh_key resource. Alternatives are requested, but only
        // routes()[0] is used below.
        navroute = NavigationRoute.builder(this)
            .accessToken("pk." + getString(R.string.gh_key))
            .baseUrl(getString(R.string.base_url))
            .user("gh")
            .origin(origin!!)
            .destination(destination!!)
            .alternatives(true)
        navroute!!.build().getRoute(object : SimplifiedCallback() {
            override fun onResponse(
                call: retrofit2.Call<DirectionsResponse?>,
                response: Response<DirectionsResponse?>
            ) {
                Log.d(
                    TAG,
                    "Response raw: " + response.raw()
                )
                Log.d(TAG, "Response body: " + response.body())
                if (response.body() == null) {
                    Log.e(
                        TAG,
                        "No routes found, make sure you set the right user and access token."
                    )
                    return
                } else if (response.body()!!.routes().size < 1) {
                    Log.e(TAG, "No routes found")
                    return
                }
                // Get most direct route
                currentRoute = response.body()!!.routes()[0]
                Log.d(
                    "location",
                    "currentRoute: $currentRoute"
                )
                Log.d(
                    "location",
                    "Route: " + response.body()!!.routes()
                )
                // The route distance is in metres and is converted to km. For example, 2345 m
                // becomes 2.345, which formats as "2.35" with CEILING rounding.
                val distance =
                    currentRoute!!.distance()!! / 1000
                val pattern = DecimalFormat("#.##")
                // Seconds are converted to minutes and padded: ×1.5 above 10 minutes, otherwise
                // ×1.2, then truncated. For example, 900 s is 15 min, giving 22; 300 s is 5 min,
                // giving 6.
                val duration: Int = if (currentRoute!!.duration()!! / 60 > 10.0) {
                    (1.5 * (currentRoute!!.duration()!! / 60)).toInt()
                } else {
                    (1.2 * (currentRoute!!.duration()!! / 60)).toInt()
                }
                progressBar2.visibility = View.VISIBLE
                // The rounding mode must be set before format() is called to take effect.
                pattern.roundingMode = RoundingMode.CEILING
                findViewById<TextView>(R.id.tvdistance).text = getString(
                    R.string.text_view_distance
                ) + " " + pattern.format(distance) + " " + getString(R.string.text_view_distance_km)
                findViewById<TextView>(R.id.tvduration).text = getString(
                    R.string.text_view_time
                ) + " " + duration + " " + getString(R.string.text_view_time_mins)
                progressBar2.visibility = View.GONE
                // The existing route drawer is reused after its old line is cleared; a new one is
                // created only on the first route.
                if (navigationMapRoute != null) {
                    navigationMapRoute!!.removeRoute()
                } else {
                    navigationMapRoute = NavigationMapRoute(
                        null,
                        mapView!!,
                        map!!,
                        R.style.NavigationMapRoute
                    )
                }
                // The camera fit and addRoute run only while the navigation sheet is collapsed. In
                // any other state, the distance and time update but no route is drawn.
                if (mBottomSheetNavigation!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    val options = currentRoute!!.routeOptions()!!
                    val wayPoints: List<Point> = options.coordinates()
                    val b = LatLngBounds.Builder()
                    b.include(LatLng(origin.latitude(), origin.longitude()))
                    val bounds =
                        b.include(LatLng(destination.latitude(), destination.longitude()))
                            .build()

                    for (point in wayPoints) {
                        bounds.include(
                            LatLng(
                                point.latitude(),
                                point.longitude()
                            )
                        )
                    }
                    Log.d("route points", "" + wayPoints.size)
                    // The padding order is left, top, right, bottom. Top and bottom use the sheet
                    // height so the route stays clear of the sheet.
                    map!!.moveCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            20,
                            findViewById<NestedScrollView>(R.id.bottom_sheet_navigation).height,
                            20,
                            findViewById<NestedScrollView>(R.id.bottom_sheet_navigation).height
                        )
                    )


                    navigationMapRoute!!.addRoute(currentRoute)
                    // Zooming out one level after the fit leaves a margin around the route.
                    map!!.animateCamera(
                        CameraUpdateFactory.zoomOut()
                    )
                }
            }

            override fun onFailure(
                call: retrofit2.Call<DirectionsResponse?>,
                throwable: Throwable
            ) {
                Log.e(
                    TAG,
                    "Error in mapbox nav: " + throwable.message
                )
            }
        })
    }

    companion object {
        private lateinit var TAG: String
    }
    fun SelectDirections() {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Make your selection")
        // originPosition and destinationPosition must both be set before an item is chosen,
        // because both branches dereference them.
        builder.setItems(items,
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    0 -> {
                        val intent =Intent(this, LanneliaDirectionsActivity::class.java)
                        intent.putExtra("LatA",originPosition!!.latitude())
                        intent.putExtra("LonA",originPosition!!.longitude())
                        intent.putExtra("LatB",destinationPosition!!.latitude())
                        intent.putExtra("LonB",destinationPosition!!.longitude())
                        startActivity(intent)
                    }
                    1 -> {
                        MapboxDirections()
                    }
                }
            })

        val dialog: AlertDialog = builder.create()
        dialog.show()

    }
    /**
     * getRoute draws only when the navigation sheet is collapsed, so the sheet is moved down
     * first.
     */
    fun MapboxDirections() {

        BottomSheetDown()
        Log.d(TAG, "origin: " + originPosition + "dest: " + destinationPosition)
        getRoute(
            originPosition,
            destinationPosition
        )
    }



    private fun enableLocation() {

        // Without permission, the result comes back through the PermissionsListener callbacks
        // implemented by this class.
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            initializeLocationEngine()

        } else {
            permissionsManager = PermissionsManager(this)
            permissionsManager!!.requestLocationPermissions(this)

        }

    }

    @SuppressWarnings("MissingPermission")
    private fun initializeLocationEngine() {

        locationEngine = LocationEngineProvider(this).obtainBestLocationEngineAvailable()
        // Priority is set before activate() so the engine starts with high accuracy.
        locationEngine!!.priority = LocationEnginePriority.HIGH_ACCURACY
        locationEngine!!.activate()
        // The location layer is created once. Later calls reuse it with the new engine.
        if (locationPlugin == null) {
            locationPlugin = LocationLayerPlugin(mapView!!, map!!, locationEngine, LocationLayerOptions.builder(this)
                .maxZoom(25.0).build())
            locationPlugin!!.renderMode = RenderMode.COMPASS
        }

        Log.d("Search","getLastLatLon: "+locationEngine!!.lastLocation)
        val lastLocation = locationEngine!!.lastLocation
        // A cached fix is used at once and no updates are kept. Without one, the listener waits
        // for onConnected and the first onLocationChanged.
        if (lastLocation != null) {
            originLocation = lastLocation
            lat= originLocation!!.latitude
            lon= originLocation!!.longitude
            Log.d("Search","getLastLatLon: "+lat+", "+lon)
            Log.d("Search","getLastLatLon: "+lastLocation)
            setCameraPosition(LatLng(lastLocation.latitude, lastLocation.longitude), 17.0)
            locationEngine!!.removeLocationUpdates()
        }
        else {
            locationEngine!!.addLocationEngineListener(this)
        }

    }

    override fun onConnected() {
        // Updates can be requested only once the engine has connected.
        locationEngine!!.requestLocationUpdates()
    }

    override fun onLocationChanged(location: Location?) {
        Log.d("OnLoc","Onlocchanged")
        // The first non-null fix is stored, the camera is centred on it, and the pending intent is
        // handled. The listener is then removed so this runs once. A null fix asks for updates
        // again.
        if (location != null) {
            originLocation = location
            lat= originLocation!!.latitude
            lon= originLocation?.longitude
            Log.d("Search","getLastLatLon: "+lat+", "+lon)
            setCameraPosition(LatLng(location.latitude, location.longitude), 17.0)
            // Intent handling draws on the map, so it is skipped while the map is not ready.
            if (map != null)
                IntentDataCheck()


            locationEngine!!.removeLocationEngineListener(this)
        } else
            locationEngine!!.requestLocationUpdates()

    }
}
