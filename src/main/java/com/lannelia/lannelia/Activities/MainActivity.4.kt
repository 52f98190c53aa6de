package com.lannelia.lannelia.Activities

import android.annotation.SuppressLint
import android.graphics.Color
import android.location.Location
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.R
import com.lannelia.lannelia.Tasks.JsonUtils
import com.lannelia.lannelia.Tasks.LocationTask
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncher
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncherOptions

// This file shows part 4 of the MainActivity class. It holds the bottom sheet
// handling, the map setup and its listeners, the directions and navigation
// start, and the loading of the layer data. Members declared in other parts
// that this part uses:
//   internal val showNumberLayout: LinearLayout
//   internal val showImageLayout: LinearLayout
//   fun generatelist(nameOrCode: String)
//   fun IntentDataCheck()
//   private fun enableLocation()
//   fun MapboxDirections()
//   private fun setCameraPosition(location: LatLng)
//   private fun setCameraPosition(location: LatLng, zoom: Double)
//   fun checkLocal()
//   fun checkInternet(): NetworkInfo?
class MainActivity : AppCompatActivity(),SearchNearbyFragment.SearchNearby, ExploreNearbyFragment.NearbySerchType,OwnPlaceFragment.PlaceDataPass,
    PopupMenu.OnMenuItemClickListener,NavigationView.OnNavigationItemSelectedListener,OnMapReadyCallback,PermissionsListener,LocationEngineListener {
    private var map: MapboxMap? = null
    private var locationEngine: LocationEngine? = null
    private var currentRoute: DirectionsRoute? = null
    private var feature_collection : FeatureCollection? =null
    private var queue : RequestQueue? = null
    private var currentLocation : LocationTask? =null
    private var nearbyplaces : HashMap<Long,String>? =null

    private var originLocation: Location? = null
    private var originPosition: Point? = null
    private var destinationPosition: Point? = null
    private var destinationCoord: LatLng? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var directionsClicked = false
    private var mBottomSheetBehaviorNearbyPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorOwnPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorSavedPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetPlaceView: BottomSheetBehavior<*>? = null
    private var mBottomSheetSearchNearby: BottomSheetBehavior<*>? = null
    private var mBottomSheetNavigation: BottomSheetBehavior<*>? = null



    /**
     * Moves the sheet that matches a menu or layout id into its opening state. Ids not listed here
     * do nothing. The matching behavior must already be set.
     */
    fun BottomSheetBehavior(bottmSheetId:Int){
        when (bottmSheetId) {
            R.id.action_nearby_places -> {
                mBottomSheetBehaviorNearbyPlaces!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            R.id.action_own_places -> {
                mBottomSheetBehaviorOwnPlaces!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }R.id.action_saved_places -> {
                mBottomSheetBehaviorSavedPlaces!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            R.id.search_layout->{
                // The search and navigation sheets are made non-hideable, so the user cannot swipe
                // them away. Only BottomSheetDown hides them again, by turning isHideable back on
                // first.
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                mBottomSheetSearchNearby!!.peekHeight = 200
                mBottomSheetSearchNearby!!.isHideable = false


            }
            R.id.placeView ->{
                mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }

            R.id.navigation_layout->{
                mBottomSheetNavigation!!.state = BottomSheetBehavior.STATE_COLLAPSED
                mBottomSheetNavigation!!.isHideable = false


            }
            else -> {

            }
        }
    }
    /**
     * Every sheet is made hideable before it is set to STATE_HIDDEN, since a sheet that is not
     * hideable does not accept that state. Sheets already hidden are left alone. All six behaviors
     * must be set before this runs, or the !! throws.
     */
    fun BottomSheetDown(){
        if (mBottomSheetBehaviorNearbyPlaces!!.state != BottomSheetBehavior.STATE_HIDDEN){
            mBottomSheetBehaviorNearbyPlaces!!.isHideable = true
            mBottomSheetBehaviorNearbyPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetBehaviorOwnPlaces!!.state != BottomSheetBehavior.STATE_HIDDEN){
            mBottomSheetBehaviorOwnPlaces!!.isHideable = true
            mBottomSheetBehaviorOwnPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetBehaviorSavedPlaces!!.state != BottomSheetBehavior.STATE_HIDDEN){
            mBottomSheetBehaviorSavedPlaces!!.isHideable = true
            mBottomSheetBehaviorSavedPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetPlaceView!!.state != BottomSheetBehavior.STATE_HIDDEN){
            mBottomSheetPlaceView!!.isHideable = true
            mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetNavigation!!.state != BottomSheetBehavior.STATE_HIDDEN){
            mBottomSheetNavigation!!.isHideable = true
            mBottomSheetNavigation!!.state = BottomSheetBehavior.STATE_HIDDEN
        }

        if (mBottomSheetSearchNearby!!.state != BottomSheetBehavior.STATE_HIDDEN){
            mBottomSheetSearchNearby!!.isHideable = true
            mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_HIDDEN
        }

    }
    /**
     * Attaches the slide handler that scales the location button. State changes are ignored.
     */
    fun bottomSheetCallback(bottomSheetBehavior: BottomSheetBehavior<*>) {
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {

            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Shrink the location button while a bottom sheet slides up
                findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.myLocationButton).animate().scaleX(0- slideOffset).scaleY(0- slideOffset).setDuration(0).start()

            }
        })
    }
    @SuppressLint("MissingPermission")
    override fun onMapReady(mapboxMap: MapboxMap) {
        map= mapboxMap
        map!!.setStyleUrl(getString(R.string.map_view_styleUrl))
        enableLocation()
        map!!.setMaxZoomPreference(20.0)
        // A long press hides every sheet, removes all markers and hides the number and image rows.
        // The point then goes to currentLocation for an address lookup. currentLocation must be
        // set before the first long press.
        map!!.addOnMapLongClickListener(MapboxMap.OnMapLongClickListener { point ->
             BottomSheetDown()
            map!!.clear()
            Log.d("MapBox",  "map point clicked ${point.latitude},${point.longitude}")
            showNumberLayout.visibility = View.GONE
            showImageLayout.visibility =View.GONE
            currentLocation!!.getAddress(point.latitude,point.longitude)
        })
        map!!.addOnRotateListener(object : MapboxMap.OnRotateListener {
            override fun onRotate(detector: RotateGestureDetector) {
                val marginLeft = 0
                // Places the compass below the app bar plus 100 px, at the end edge. It is
                // reconfigured on every rotate event.
                val marginTop = findViewById<AppBarLayout>(R.id.appBarLayout).height+100
                val marginRight = 32
                val marginBottom = 0
                map!!.uiSettings.isCompassEnabled = true
                map!!.uiSettings.setCompassMargins(marginLeft, marginTop, marginRight, marginBottom)
                map!!.uiSettings.setCompassGravity(Gravity.END)
                map!!.uiSettings.setCompassImage(resources.getDrawable(R.drawable.ic_compass_v2))
                map!!.setOnInfoWindowClickListener(object : MapboxMap.OnInfoWindowClickListener{
                    override fun onInfoWindowClick(marker: Marker): Boolean {
                        // The !! throws if a marker's id was never stored in nearbyplaces. Only
                        // values exactly 8 characters long open the list.
                        val nameOrCode = nearbyplaces!![marker.id]
                        if (nameOrCode!!.length==8){
                            val nameOrcode = nearbyplaces!![marker.id]
                            if ( nameOrcode != null) {
                                generatelist(nameOrcode)
                            }
                            Log.d("markerInfo","Info Clicked ${marker.title}")
                        }
                        return false
                    }
                })
            }
            override fun onRotateBegin(detector: RotateGestureDetector) {
            }
            override fun onRotateEnd(detector: RotateGestureDetector) {
            }
        })
        // With a cached fix, the camera centres on it at zoom 17. Without one, it only asks for
        // updates. With no engine, location setup is started again.
        findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.myLocationButton).setOnClickListener {

            if (locationEngine != null) {
                val lastLocation = locationEngine!!.lastLocation
                if (lastLocation != null) {
                    originLocation = lastLocation
                    setCameraPosition(LatLng(originLocation!!.latitude, originLocation!!.longitude),17.0)
                } else {
                    locationEngine!!.requestLocationUpdates()
                }
            } else {
                enableLocation()

            }


        }

        findViewById<Button>(R.id.btPvDirections).setOnClickListener { _ ->
            try{
                val cm = checkInternet()

                Log.d("Saved","cm: $cm")
                // A null network info counts as offline, which switches the Api to local mode and
                // runs checkLocal. Otherwise remote mode is used.
                if(cm!=null){
                    Api.setLocal(false)
                    // Directions need both an origin fix and destinationCoord. A missing
                    // destination throws at the !! and ends in the catch below. Without an origin,
                    // the tap only requests location updates, so the user must tap again.
                    if (originLocation != null) {
                        directionsClicked = true
                        locationEngine!!.requestLocationUpdates()
                        // Point.fromLngLat takes longitude first, unlike LatLng.
                        destinationPosition = Point.fromLngLat(destinationCoord!!.longitude, destinationCoord!!.latitude)
                        originPosition = Point.fromLngLat(originLocation!!.longitude, originLocation!!.latitude)
                        // The old distance and duration are cleared before the new route request
                        // fills them.
                        findViewById<TextView>(R.id.tvdistance).text= ""
                        findViewById<TextView>(R.id.tvduration).text = ""
                        MapboxDirections()
                        // Each directions tap replaces this listener. currentRoute is read when
                        // Start is pressed, not when the listener is set, so it uses the latest
                        // route. shouldSimulateRoute(false) drives navigation from real location
                        // updates.
                        findViewById<Button>(R.id.buttonStartNavigation).setOnClickListener{

                            try {

                                val options = NavigationLauncherOptions.builder()
                                    .directionsRoute(currentRoute)
                                    .shouldSimulateRoute(false)
                                    .build()
                                NavigationLauncher.startNavigation(this, options)
                            }catch (e:Exception){
                                e.printStackTrace()
                            }
                        }
                    }

                    else{
                       locationEngine!!.requestLocationUpdates()
                    }
                }else{
                    Api.setLocal(true)
                    checkLocal()
                }
            }catch (e:Exception){
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().log(e.toString())

            }

        }
        // Intent data is handled only after the map and all listeners exist.
        IntentDataCheck()
    }
    /**
     * Fetches the layer GeoJSON and draws it when it arrives. If queue is null, no request is sent
     * and nothing is reported.
     */
    private fun getLayer() {
        val request: Response.Listener<String> = Response.Listener { response ->
            feature_collection = FeatureCollection.fromJson(response)
            Toast.makeText(applicationContext, "COVID19 Layer Loaded", Toast.LENGTH_SHORT).show()
            // The response is parsed twice: one copy is kept in feature_collection and a separate
            // one is drawn.
            drawLines(FeatureCollection.fromJson(response))
        }
        val errorListener = Response.ErrorListener {error ->
            JsonUtils.handleResponse(error,applicationContext)

        }
        val assetRequest: LayerRequest?=LayerRequest(request, errorListener)
        queue?.add(assetRequest)

    }
    /**
     * Nothing is drawn when the map is not ready yet, or the collection is null or empty. In those
     * cases the data is dropped without retry.
     */
    private fun drawLines(featureCollection: FeatureCollection) {
        if (map != null) {
            if (featureCollection.features() != null) {
                if (featureCollection.features()!!.isNotEmpty()) {
                    // The ids "line-source" and "linelayer" are fixed, and Mapbox rejects a second
                    // source or layer with an id already in the style.
                    val geoJsonSource = GeoJsonSource("line-source", featureCollection)
                    map!!.addSource(geoJsonSource)

                    val polygon = FillLayer("linelayer", "line-source")

                    polygon.withProperties(
                        PropertyFactory.lineCap(Property.LINE_CAP_SQUARE),
                        PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                        PropertyFactory.lineOpacity(.7f),
                        PropertyFactory.lineWidth(2f),
                        PropertyFactory.lineColor(Color.RED),
                        PropertyFactory.fillColor(Color.RED),
                        PropertyFactory.fillOpacity(.1f)

                    )
                    map!!.addLayer(polygon)

                }
            }
        }

    }
}
