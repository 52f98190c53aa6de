/*
 * Runs the app's main map screen: a Mapbox map with the user's position, a place detail sheet,
 * sheets for nearby, own and saved places, a layer picker and route lookup. A place can arrive by
 * a long press (reverse geocoded through addressTask), a search result, a deep link or intent
 * extra, a code lookup over Volley, or a fragment callback, and each of these paths ends in
 * setDataonMap, which marks it, moves the camera and fills the place view. The six
 * BottomSheetBehavior fields are created in onCreate and used with !! afterwards, so every
 * callback and back press relies on that setup. originLocation comes from the Mapbox
 * LocationEngine and feeds routes, nearby searches, distances and ride parameters. Room observers
 * keyed on the shown place's code decide whether it counts as own or saved, passing their result
 * through the shared type field.
 */
package com.lannelia.lannelia.Activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.amulyakhare.textdrawable.TextDrawable
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.infideap.drawerbehavior.AdvanceDrawerLayout
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.MorePlaceTypeFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SavedPlacesFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.Models.CustomDialog
import com.lannelia.lannelia.Models.RequestQueueSingleton
import com.lannelia.lannelia.Models.Type
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.AppDatabase
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.SimplifiedCallback
import com.lannelia.lannelia.Tasks.JsonUtils
import com.lannelia.lannelia.Tasks.LocationTask
import com.lannelia.lannelia.Tasks.LocationTaskListener
import com.lannelia.lannelia.Tasks.PlaceTask
import com.lannelia.lannelia.Tasks.PlaceTaskListener
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.location.LocationEnginePriority
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.android.gestures.RotateGestureDetector
import com.mapbox.api.directions.v5.models.DirectionsResponse
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Telemetry
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerOptions
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin
import com.mapbox.mapboxsdk.plugins.locationlayer.modes.RenderMode
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncher
import com.mapbox.services.android.navigation.ui.v5.NavigationLauncherOptions
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute
import com.onesignal.OneSignal
import com.uber.sdk.android.core.UberSdk
import com.uber.sdk.android.rides.RideParameters
import com.uber.sdk.android.rides.RideRequestButton
import com.uber.sdk.android.rides.RideRequestButtonCallback
import com.uber.sdk.core.client.ServerTokenSession
import com.uber.sdk.rides.client.error.ApiError
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

/**
 * MapBox Map activity that shows a map and marks user location, search nearby places with a search bar.
 * Hosts the map and receives the callbacks of the nearby, explore and own-place fragments, the
 * menus, map readiness, location permission and the location engine.
 */
class MainActivity : AppCompatActivity(),
    SearchNearbyFragment.SearchNearby,
    ExploreNearbyFragment.NearbySerchType,
    OwnPlaceFragment.PlaceDataPass,
    PopupMenu.OnMenuItemClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback, PermissionsListener , LocationEngineListener{

    // variables
    private var queue: RequestQueue? = null

    //Map view related variables
    private var map: MapboxMap? = null
    /**
     * The map view must receive every lifecycle call of this activity; each override below
     * forwards to it with !!, so it is assigned first in onCreate, before getMapAsync and before
     * any lifecycle callback can arrive.
     */
    private var mapView: MapView? = null

    /**
     * Built once by setPopUpWindow in onCreate and reused; the layer button only shows it, so it
     * keeps the last selected layer highlighted between openings.
     */
    private var mypopupWindow: PopupWindow? = null

    //Bottom sheet related variables
    private var mBottomSheetSearchNearby: BottomSheetBehavior<*>? = null
    /**
     * Route sheet. BottomSheetBehavior(R.id.navigation_layout) collapses it and makes it not
     * hideable, and onBackPressed checks it first, cancelling the route request and removing the
     * drawn route when it is open.
     */
    private var mBottomSheetNavigation: BottomSheetBehavior<*>? = null
    /**
     * Place detail sheet. setDataonMap collapses it and makes it not hideable; reaching
     * STATE_HIDDEN while directionsClicked is set opens the route sheet.
     */
    private var mBottomSheetPlaceView: BottomSheetBehavior<*>? = null
    /**
     * Bound to the bottom_sheet_place_explore view by InitBottomSheetExplorePlace, and collapsed
     * by the action_nearby_places item of the bottom navigation.
     */
    private var mBottomSheetBehaviorNearbyPlaces: BottomSheetBehavior<*>? = null

    //Current place variables
    private var place: Place? = null
    /**
     * Written by locationTask's OnLocationChanged on each fix, separately from originLocation,
     * which the location engine keeps.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    //Marker variables
    internal lateinit var iconFactory: IconFactory
    internal lateinit var icon: Icon
    /**
     * The marker added for the place shown by setDataonMap; ClearMap removes it again.
     */
    private var destinationMarker: Marker? = null

    //preferences, app status variables
    private var prefs: SharedPreferences? = null
    /**
     * Read from preferences in onCreate with "" as default; "" means no login, and any other value
     * is sent as a bearer header by generatelist and logout and enables saving places.
     */
    private var token: String? = null
    /**
     * Set to 1 by the first back press on the bare map and reset to 0 when the next press comes
     * two seconds or more later.
     */
    internal var backpress: Int = 0   // counting the number of backpress

    //search related variable
    private var mLocationList: ArrayList<LatLng>? = null

    //Current Location related variables
    private var feature_collection: FeatureCollection? = null


    //placeTask and locationTask variables
    private var locationTask: LocationTask?=null
    /**
     * A second LocationTask kept apart from locationTask: its results feed setDataonMap, and it
     * serves long-press reverse geocoding, lookups by code from onActivityResult and the distance
     * shown in the place view.
     */
    private var addressTask: LocationTask? = null
    /**
     * Save and delete calls report back through the listener set in onCreate, which switches the
     * save icon and reloads the saved or own place fragment.
     */
    private var placeTask: PlaceTask? = null

    //database related variables
    private var appDatabase: AppDatabase? = null
    private var placeList: List<Place>? = null

    /**
     * Last list given to SearchNearbyItemList; being lateinit, reading it before the first list
     * arrives throws.
     */
    internal lateinit var placeArrayList: ArrayList<Place>

    /**
     * Last fix from the location engine, passed to the search activity as getlat and getlon; both
     * stay null until a fix arrives.
     */
    private var lat: Double? = null
    private var lon: Double? = null

    //Navigation Map variables
    private var currentRoute: DirectionsRoute? = null
    /**
     * Created on the first successful route response and reused after that; removeRoute clears the
     * drawn line without dropping the object.
     */
    private var navigationMapRoute: NavigationMapRoute? = null
    /**
     * Set by setDataonMap for each shown place; both directions handlers read it with !!, so a
     * place must be shown before a route is requested.
     */
    private var destinationCoord: LatLng? = null
    /**
     * Holds the last route request builder; onBackPressed builds from it and calls cancelCall when
     * the route sheet is closed.
     */
    internal var navroute: NavigationRoute.Builder? = null
    private var destinationPosition: Point? = null
    /**
     * The user's position from the location engine, null until the first fix; directions, nearby
     * search, distance, ride pickup and the nearby camera fit all read it.
     */
    private var originLocation: Location? = null
    private var originPosition: Point? = null
    /**
     * Set when a route is requested; once the place view then reaches STATE_HIDDEN its callback
     * opens the route sheet and clears the flag.
     */
    private  var directionsClicked:Boolean = false

    //User profile related Variable
    private var newFragment: CustomDialog? = null
    /**
     * issaved and isown are written by the Room observers in setDataOnPlaceView and the save
     * button; the save button, the edit menu item and the image click read them.
     */
    private var issaved: Boolean = false
    private var isown: Boolean = false
    /**
     * Maps marker ids to place codes for the info window click handler; SearchNearbyItemList
     * refills it and onBackPressed clears it with the map.
     */
    private var nearbyplaces: HashMap<Long,String>?=null
    /**
     * Taken from the drawer header in onResume, where its round letter avatar and click handler
     * are set.
     */
    lateinit var imageViewUser : ImageView
    private var name: TextView? = null
    private var email: TextView? = null

    // Empty fragment related variables
    internal lateinit var showImageLayout : LinearLayout
    /**
     * The phone and image rows of the place view; a long press hides both and setDataOnPlaceView
     * shows each only when it has content.
     */
    internal lateinit var showNumberLayout : LinearLayout

    //Location variable
    private var locationEngine: LocationEngine? = null
    /**
     * Created once in initializeLocationEngine, guarded by a null check, and forwarded onStart and
     * onStop.
     */
    private var locationPlugin: LocationLayerPlugin? = null

    /**
     * Container of the place view; the top of its seventh child, index 6, becomes the sheet's peek
     * height after the first layout.
     */
    private var inner: LinearLayout? = null
    private var mBottomSheetBehaviorOwnPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorSavedPlaces: BottomSheetBehavior<*>? = null
    /**
     * Scratch value shared by the Room observers: each copies the first row's type here, compares
     * it, and resets it to "".
     */
    private var type: String? = null
    /**
     * Created only when location permission is missing; onRequestPermissionsResult forwards the
     * result to it, which leads to onPermissionResult.
     */
    private var permissionsManager: PermissionsManager? = null

    /**
     * Preference keys; onCreate and onResume read TOKEN, and logout removes all six.
     */
    protected var USER_ID = "user_id"
    protected var TOKEN = "token"
    protected var EMAIL = "email"
    protected var NAME = "name"
    protected var POINTS = "points"
    protected var PHONE = "phone"

    //Alert Dialogue and time variables
    /**
     * The order must match the indexes handled in SelectDirections: 0 opens
     * LanneliaDirectionsActivity, 1 runs MapboxDirections.
     */
    internal val items = arrayOf<CharSequence>("Lannelia Directions(Beta)" , "Mapbox Directions")
    private var selected_item :Int? = 1

    /**
     * Time in milliseconds of the first back press on the bare map, compared with the second
     * press.
     */
    internal var startDate:Long = 0



    /**
     * Sets up the map, toolbar, drawer, sheets, tasks and fragments. onMapReady is delivered later
     * through getMapAsync, and its handlers use the sheets and addressTask created further down,
     * so all of them exist before the map can be touched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initializing Mapbox with Access token
        Mapbox.getInstance(applicationContext, getString(R.string.mapbox_access_token))
        // Disable Telementry
        mapView = findViewById(R.id.mapview) as MapView
        // Turns off map telemetry before the style is loaded.
        Telemetry.disableOnUserRequest()
        // Sets the default style on the view; onMapReady sets the same style on the map again.
        mapView!!.setStyleUrl(this.getString(R.string.map_view_styleUrl))


        // The saved state goes to the map view before the map is requested, as the MapView
        // lifecycle expects.
        mapView!!.onCreate(savedInstanceState)
        mapView!!.getMapAsync(this)

        //setup SQLite database instant
        directionsClicked = false

        // Shared Room database used for own and saved place lookups, deletes on place removal and
        // the wipe on logout.
        appDatabase = AppDatabase.getInstance(this)

        findViewById<AppBarLayout>(R.id.appBarLayout).bringToFront()
        // Sets a Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(findViewById(R.id.toolbar1) as Toolbar)

        // Initialize user token
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // An absent token reads as "", the value every login check in this class compares against.
        token = prefs!!.getString(TOKEN, "")


        // The stored email, or "" when none is saved, is registered with OneSignal on every start.
        val email = prefs!!.getString(Api.EMAIL, "")!!
        OneSignal.setEmail(email)

        // Creates an instance of LocationTask to determine user location
        locationTask = LocationTask(this, object : LocationTaskListener {
            // Fills the search box with "address,area,city" of the reverse-geocoded fix; for
            // example address "Road 5", area "North" and city "Town" give "Road 5,North,Town".
            override fun reversedAddress(address: Place) {
                val locationName = "${address.address},${address.area},${address.city}"
                Log.d("Location","" + locationName)
                Log.d("Location","${address.lat} ${address.lon}")
                val editText = findViewById(R.id.editText) as EditText
                editText.setText(locationName)
            }

            // Each fix stores the coordinates and asks for the address, whose answer arrives in
            // reversedAddress above.
            override fun OnLocationChanged(location: Location) {
                latitude = location.latitude
                longitude = location.longitude

                locationTask?.getAddress(location.latitude, location.longitude)

            }
        })

        // Starts location tracking for the search box text; the map's own location comes from the
        // LocationEngine in enableLocation.
        locationTask!!.displayLocation()

        // The popup must exist before the layer button can be tapped, since the click handler uses
        // mypopupWindow with !!.
        setPopUpWindow()

        val layerButton = findViewById<FloatingActionButton>(R.id.layerButton)
        layerButton.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                // Shows the layer picker below the button, shifted 153 pixels to the left.
                mypopupWindow!!.showAsDropDown(v, -153, 0)
            }
        })




        //initialize views/ edit text
        init()

        // Navigation Drawer Toggle Button
        val drawer  =findViewById<AdvanceDrawerLayout>(R.id.drawer_layout)
        // Links the toolbar's navigation button to the drawer and keeps the icon in step with the
        // drawer's open state.
        val toggle = ActionBarDrawerToggle(
            this, drawer, findViewById<Toolbar>(R.id.toolbar1), R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        findViewById<Toolbar>(R.id.toolbar1).setNavigationIcon(R.drawable.ic_nav_drawer)
        // Navigation Drawer Toggle End

        this.hideSystemUI()

        // The custom drawer behaviour shrinks the main content to 0.9 with a 25 corner radius and
        // 20 elevation while the start drawer is open.
        drawer.useCustomBehavior(Gravity.START)
        drawer.setViewScale(Gravity.START, 0.9f)
        drawer.setViewElevation(Gravity.START, 20f)
        drawer.setRadius(Gravity.START, 25f)

        val navigationView = findViewById<NavigationView >(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // Keeps the keyboard from resizing or panning the map layout; onResume sets the same mode
        // again.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        //Bottom Navigation Bar
        InitBottomNavigation()
        //My Places Explore Bottom Sheet
        InitBottomSheetExplorePlace()
        // Own Places Bottom Sheet
        InitBottomSheetOwnPlaces()
        // Saved Places BottomSheet
        InitBottomSheetSavedPlaces()
        // Route calculation Bottom Sheet
        InitBottomSheetNavigation()
        // Place Detail View Bottom Sheet
        InitBottmSheetPlaceview()
        // All six sheets are set up before any fragment or callback can call BottomSheetDown,
        // which reads each of them with !!.
        InitBottomSheetNearbyPlaces()

        // Loaded under the tag "ExploreNearby"; onActivityResult and onRequestPermissionsResult
        // look it up by that tag with !!.
        loadFragment(ExploreNearbyFragment(),"ExploreNearby")

        val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val lang_switch = headerView!!.findViewById<Switch>(R.id.switchLang)

        // The switch starts checked only when the current locale is Bengali ("bn").
        if(resources.configuration.locale.language == "bn"){
            lang_switch.isChecked = true
        }
        else{
            lang_switch.isChecked = false
        }
        // Each toggle calls setLocale, which finishes and restarts this activity in the chosen
        // language.
        lang_switch.setOnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked)
            {
                lang_switch.isChecked = true
                setLocale("bn")

            }
            else
            {
                lang_switch.isChecked = false
                setLocale("en")
            }
        }

        // The app-wide Volley queue, used by generatelist, getLayer and logout.
        queue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue()

        // Answers for long presses, lookups by code and distances all come back here; both address
        // callbacks store the place and hand it to setDataonMap.
        addressTask =  LocationTask(this, object : LocationTaskListener {

            override fun OnLocationChanged(location: Location) {

            }

            override fun reversedAddress(address: Place) {
                Log.d(TAG, "ReverseAddress")
                place = address
                setDataonMap(address)
            }

            override fun showProgress() {
                showProgressMain()
            }

            override fun hideProgress() {
                hideProgressMain()
            }

            // Shows the distance row only once a distance arrives, since setDataonMap makes it
            // invisible first.
            override fun getDistance(distance: String) {
                findViewById<LinearLayout>(R.id.distanceLayout).visibility = View.VISIBLE
                Log.d(TAG, "distance: $distance")
                findViewById<TextView>(R.id.tvPvDistance).text = distance
            }

            override fun geoAddress(detailAddress: Place) {
                Log.d(TAG, "GeoAddress")
                place = detailAddress
                setDataonMap(detailAddress)

            }

            // A failed lookup clears the map and the progress bar and shows the error text as a
            // toast.
            override fun onreverseFailed(errormsg: String) {
                ClearMap()
                hideProgressMain()
                Toast.makeText(applicationContext, errormsg, Toast.LENGTH_SHORT).show()
            }
        })



        placeTask = PlaceTask(this, object : PlaceTaskListener{
            // On success the save icon turns to saved and the saved list fragment is reloaded; a
            // failure changes nothing.
            override fun OnSavedPlace(success: Boolean) {
                if (success)
                {
                    Toast.makeText(applicationContext, "Place Saved", Toast.LENGTH_SHORT).show()
                    findViewById<Button>(R.id.btPvSave).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.saved, 0, 0)
                    loadFragment(SavedPlacesFragment() , "PlaceSaved")
                }
            }

            override fun OnDeleteSavedPlace(success: Boolean) {
                if (success){
                    Toast.makeText(applicationContext, "Place Deleted from Favorites", Toast.LENGTH_SHORT).show()
                    findViewById<Button>(R.id.btPvSave).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unsaved, 0, 0)
                    loadFragment(SavedPlacesFragment(),"PlaceSaved")
                }
            }

            // Deleting a place closes every sheet, removes its own and saved rows on a background
            // thread, since Room does not allow queries on the main thread by default, and reloads
            // the own place list.
            override fun OnDeletePlace(success: Boolean,place:Place) {
                if (success){
                    Toast.makeText(applicationContext, "Place Deleted", Toast.LENGTH_SHORT).show()
                    BottomSheetDown()
                    val executor = Executors.newSingleThreadExecutor()
                    executor.execute {
                        appDatabase!!.placeDao().delete(place.code,"own")
                        appDatabase!!.placeDao().delete(place.code,"saved")
                    }
                    Log.d("SavePlaceLocal","placetask own Places delete")
                    loadFragment(OwnPlaceFragment(),"OwnPlace")
                }
            }
        })

    }


    /**
     * Makes the status bar transparent on Lollipop and later. The height lookup prefers the
     * platform's status_bar_height dimen and keeps the app's own dimen when the platform has none
     * (identifier 0).
     */
    private fun hideSystemUI() {
        var mStatusBarHeight = resources.getDimensionPixelSize(R.dimen.status_bar_height)
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId != 0) {
            mStatusBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        // Set translucent status bar on lollipop and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val w = window
            w.statusBarColor = Color.TRANSPARENT
        }


    }


    // Initialize EditText editText and marker icons
    fun init() {
        // Tapping the search box opens the search screen; the marker icon, the marker-to-code map
        // and the location list are created here before any search result can use them.
        val editText = findViewById(R.id.editText) as EditText
        editText.setOnClickListener { view -> onSearchClick(view) }

        nearbyplaces = HashMap<Long,String>()
        // Create an Icon object for the marker to use
        iconFactory = IconFactory.getInstance(this)
        icon = iconFactory.fromResource(R.drawable.bkoi_logo)

        mLocationList = ArrayList()
    }


    /**
     * Clears the current place and route, empties the search box and opens SearchPlaceActivity for
     * request code 69; its result is handled in onActivityResult. lat and lon are passed even when
     * still null.
     */
    private fun onSearchClick(view: View) {
        try {
            BottomSheetDown()
            ClearMap()
            findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.VISIBLE

            findViewById<EditText>(R.id.editText).setText("")

            val searchIntent = Intent(this, SearchPlaceActivity::class.java)
            searchIntent.putExtra("StartedFromMainActivity", "yes")
            searchIntent.putExtra("getlat", lat)
            searchIntent.putExtra("getlon", lon)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById<EditText>(R.id.editText), "autocomplete")
            startActivityForResult(searchIntent, 69, options.toBundle())
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    /**
     * Looks up one place by name or code and shows it. Any pending request tagged "search" is
     * cancelled first, so only the latest lookup can reach setDataonMap; an empty argument only
     * cancels. A body JsonUtils cannot read as a place is read again for places.Message, which is
     * shown as a toast; a network error shows "Not found".
     */
    public fun generatelist(nameOrCode: String) {
        queue!!.cancelAll("search")
        if (nameOrCode.isNotEmpty()) {
            val url = Api.getplaceurl + nameOrCode

            val VolleyResponseListener = Response.Listener<String> { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val place = JsonUtils.getPlace(jsonObject)

                    setDataonMap(place)

                } catch (e: JSONException) {
                    try {
                        val errorJson: JSONObject = JSONObject(response)
                        val err = errorJson.getJSONObject("places")
                        val msg = err.getString("Message")

                        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                }

            }
            val VolleyErrorListener = Response.ErrorListener { error ->
                JsonUtils.logResponse(error, this)
                Log.d("search params", "$nameOrCode")
                Toast.makeText(applicationContext, "Not found", Toast.LENGTH_SHORT).show()
            }
            // The Authorization header is added only when a token is stored; without one the
            // request goes out with no headers.
            val request = object : StringRequest(Request.Method.GET, url, VolleyResponseListener, VolleyErrorListener) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    if (token != "")
                        headers["Authorization"] = "bearer ${token!!}"
                    return headers

                }

                override fun getParams(): Map<String, String> {
                    return HashMap()
                }
            }
            // The tag lets the next call's cancelAll drop this request if it is still pending.
            request.tag = "search"
            queue!!.add(request)
        }
    }

    /**
     * Shows the edit and delete menu for the place view; the choice arrives in onMenuItemClick.
     */
    fun showPopup(v: View) {
        val popup = PopupMenu(this, v)
        val inflater: MenuInflater = popup.menuInflater
        popup.setOnMenuItemClickListener(this)
        inflater.inflate(R.menu.placemenu, popup.menu)
        popup.show()
    }

    /**
     * Builds the four-entry layer picker. The tapped entry gets the stroke background and select
     * colour and the other three turn white with black text, then the map style changes; the first
     * entry also removes the polygon layer and source that drawLines adds.
     */
    fun setPopUpWindow() {
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customView = inflater.inflate(R.layout.popup_menu_layout, null)
        val layer1 = customView.findViewById<LinearLayout>(R.id.layer1)
        val layer2 = customView.findViewById<LinearLayout>(R.id.layer2)
        val layer3 = customView.findViewById<LinearLayout>(R.id.layer3)
        val layer4 = customView.findViewById<LinearLayout>(R.id.layer4)
        val tv1 = customView.findViewById<TextView>(R.id.tv1)
        val tv2 = customView.findViewById<TextView>(R.id.tv2)
        val tv3 = customView.findViewById<TextView>(R.id.tv3)
        val tv4 = customView.findViewById<TextView>(R.id.tv4)

        layer1.background = resources.getDrawable(R.drawable.background_stroke)
        layer2.setBackgroundColor(resources.getColor(R.color.white))
        layer3.setBackgroundColor(resources.getColor(R.color.white))
        layer4.setBackgroundColor(resources.getColor(R.color.white))
        tv1.setTextColor(resources.getColor(R.color.colorSelect))
        tv2.setTextColor(resources.getColor(R.color.black))
        tv3.setTextColor(resources.getColor(R.color.black))
        tv4.setTextColor(resources.getColor(R.color.black))

        layer1.setOnClickListener { view ->
            layer1.background = resources.getDrawable(R.drawable.background_stroke)
            layer2.setBackgroundColor(resources.getColor(R.color.white))
            layer3.setBackgroundColor(resources.getColor(R.color.white))
            layer4.setBackgroundColor(resources.getColor(R.color.white))
            tv1.setTextColor(resources.getColor(R.color.colorSelect))
            tv2.setTextColor(resources.getColor(R.color.black))
            tv3.setTextColor(resources.getColor(R.color.black))
            tv4.setTextColor(resources.getColor(R.color.black))
            // Switching back to the default style, then dropping "linelayer" and "line-source" by
            // name, so the polygons from getLayer stop showing.
            mapView!!.setStyleUrl(getString(R.string.map_view_styleUrl))
            map!!.removeLayer("linelayer")
            map!!.removeSource("line-source")
        }

        layer2.setOnClickListener { view ->
            layer1.setBackgroundColor(resources.getColor(R.color.white))
            layer3.setBackgroundColor(resources.getColor(R.color.white))
            layer2.background = resources.getDrawable(R.drawable.background_stroke)
            layer4.setBackgroundColor(resources.getColor(R.color.white))
            tv2.setTextColor(resources.getColor(R.color.colorSelect))
            tv1.setTextColor(resources.getColor(R.color.black))
            tv3.setTextColor(resources.getColor(R.color.black))
            tv4.setTextColor(resources.getColor(R.color.black))
            mapView!!.setStyleUrl(getString(R.string.map_view_dark_styleUrl))
        }

        layer3.setOnClickListener { view ->
            layer3.background = resources.getDrawable(R.drawable.background_stroke)
            layer1.setBackgroundColor(resources.getColor(R.color.white))
            layer2.setBackgroundColor(resources.getColor(R.color.white))
            layer4.setBackgroundColor(resources.getColor(R.color.white))
            tv3.setTextColor(resources.getColor(R.color.colorSelect))
            tv2.setTextColor(resources.getColor(R.color.black))
            tv1.setTextColor(resources.getColor(R.color.black))
            tv4.setTextColor(resources.getColor(R.color.black))
            mapView!!.setStyleUrl(getString(R.string.map_view_bangla_styleUrl))
        }

        layer4.setOnClickListener { view ->
            layer4.background = resources.getDrawable(R.drawable.background_stroke)
            layer1.setBackgroundColor(resources.getColor(R.color.white))
            layer2.setBackgroundColor(resources.getColor(R.color.white))
            layer3.setBackgroundColor(resources.getColor(R.color.white))
            tv4.setTextColor(resources.getColor(R.color.colorSelect))
            tv2.setTextColor(resources.getColor(R.color.black))
            tv1.setTextColor(resources.getColor(R.color.black))
            tv3.setTextColor(resources.getColor(R.color.black))
            mapView!!.setStyleUrl(getString(R.string.map_view_world_styleUrl))
        }

        // 300 pixels wide, as tall as its content, and focusable, so it takes input focus while
        // shown.
        mypopupWindow = PopupWindow(customView, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }

    /**
     * Asks whether to open the system location settings; "No" only closes the dialog, and the
     * dialog cannot be dismissed any other way.
     */
    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)

        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, id -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                .setNegativeButton("No") { dialog, id -> dialog.cancel() }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    /**
     * Replaces the content of the container chosen by name with the fragment, tagging it with that
     * same name so findFragmentByTag can find it. A name outside the four cases commits an empty
     * transaction.
     */
    public fun loadFragment(fragment: Fragment,fragmentName:String) {


        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        when (fragmentName) {
            "SearchNearby" -> {
                transaction.replace(R.id.fragmentSearchNearby, fragment, fragmentName)
            }

            "ExploreNearby" -> {
                transaction.replace(R.id.publicplacefragmentsheet, fragment, fragmentName)
            }

            "OwnPlace" -> {
                transaction.replace(R.id.frameLayoutownPlace, fragment, fragmentName)
            }
            "PlaceSaved" -> {
                transaction.replace(R.id.placesavedfragment, fragment, fragmentName)
            }
        }
        transaction.commit()
    }

     /**
      * Starts hidden and hideable, with the shared callback that scales the location button while
      * the sheet slides.
      */
     fun InitBottomSheetOwnPlaces() {

        mBottomSheetBehaviorOwnPlaces = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_Own_Places))
        mBottomSheetBehaviorOwnPlaces!!.isHideable = true
        mBottomSheetBehaviorOwnPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetCallback(mBottomSheetBehaviorOwnPlaces!!)
    }

    public fun InitBottomSheetSavedPlaces() {
        mBottomSheetBehaviorSavedPlaces = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_saved_places))
        mBottomSheetBehaviorSavedPlaces!!.isHideable = true
        mBottomSheetBehaviorSavedPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetCallback(mBottomSheetBehaviorSavedPlaces!!)
    }

    /**
     * Sets up the nearby search sheet. The setBottomSheetCallback below replaces the callback
     * bottomSheetCallback just installed, so for this sheet state changes are handled and sliding
     * does not scale the location button.
     */
    public fun InitBottomSheetNearbyPlaces() {

        mBottomSheetSearchNearby = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_place_search_nearby))
        mBottomSheetSearchNearby!!.isHideable = true
        mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_HIDDEN

        bottomSheetCallback(mBottomSheetSearchNearby!!)
        mBottomSheetSearchNearby!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        mBottomSheetSearchNearby!!.isHideable = true
                    }

                    // Collapsing sets the peek height to the show-list button's height and forbids
                    // hiding, so a swipe down stops at that button.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        mBottomSheetSearchNearby!!.peekHeight = findViewById<Button>(R.id.showListSearchNearby).height
                        mBottomSheetSearchNearby!!.isHideable = false
                    }


                    BottomSheetBehavior.STATE_EXPANDED -> {
                        mBottomSheetSearchNearby!!.isHideable = false
                    }
                }
            }


            override fun onSlide(view: View, i: Float) {}
        })
    }


    /**
     * The route sheet starts hidden; BottomSheetBehavior(R.id.navigation_layout) later collapses
     * it and makes it not hideable.
     */
    fun InitBottomSheetNavigation() {
        mBottomSheetNavigation = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_navigation) as NestedScrollView)
        mBottomSheetNavigation!!.isHideable = true
        mBottomSheetNavigation!!.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetCallback(mBottomSheetNavigation!!)

    }

    /**
     * The explore sheet starts hidden and hideable; the bottom navigation's nearby item collapses
     * it.
     */
    fun InitBottomSheetExplorePlace() {
        mBottomSheetBehaviorNearbyPlaces = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_place_explore) as LinearLayout)
        mBottomSheetBehaviorNearbyPlaces!!.isHideable = true
        mBottomSheetBehaviorNearbyPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetCallback(mBottomSheetBehaviorNearbyPlaces!!)

    }

    /**
     * Sets up the place detail sheet: underlined phone text, hidden phone and image rows, the
     * more, directions, share and save buttons, the peek height and the state callback. Each
     * button first checks for a network; without one it sets Api.isLocal and calls checkLocal
     * instead of acting.
     */
    fun InitBottmSheetPlaceview() {
        mBottomSheetPlaceView = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_placeview) as NestedScrollView)
        (findViewById(R.id.tvPvContact) as TextView).paintFlags = (findViewById(R.id.tvPvContact) as TextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        showNumberLayout = findViewById(R.id.placenumber) as LinearLayout
        showImageLayout=findViewById(R.id.placeViewImage) as LinearLayout
        showNumberLayout.visibility = View.GONE
        showImageLayout.visibility = View.GONE
        (findViewById(R.id.btPvMore) as Button).setOnClickListener(View.OnClickListener { v ->

            val networkInfo= checkInternet()

                // A non-null active network counts as online here; null marks the app local and
                // disables the more-options row.
                if (networkInfo != null) {
                    Api.isLocal = false
                    showPopup(v)

                }else{
                    Api.isLocal = true
                    checkLocal()
                }

        })
        (findViewById(R.id.btPvDirections) as Button).setOnClickListener {

            val networkInfo= checkInternet()
            Log.d("Saved", "networkInfo: $networkInfo")
            if (networkInfo != null) {
                Api.isLocal = false
                // Without a fix only location updates are requested, and the user presses again
                // once originLocation is set.
                if(originLocation != null) {
                    directionsClicked = true
                    locationEngine!!.requestLocationUpdates()
                    destinationPosition = Point.fromLngLat(destinationCoord!!.longitude, destinationCoord!!.latitude)
                    originPosition = Point.fromLngLat(originLocation!!.longitude, originLocation!!.latitude)
                    (findViewById(R.id.tvdistance) as TextView).text = ""
                    (findViewById(R.id.tvduration) as TextView).text = ""
                    // This listener is replaced in onMapReady by one that asks which router to
                    // use; this one goes straight to the map route.
                    MapboxDirections()
                }else{
                    locationEngine!!.requestLocationUpdates()
                }
            }else{
                Api.isLocal = true
                checkLocal()
            }
        }
        (findViewById(R.id.btPvShare) as Button).setOnClickListener {

            val networkInfo= checkInternet()
            if (networkInfo != null) {
                Api.isLocal = false
                // Shares the shown place; shareAction ignores codes that are not four capital
                // letters followed by four digits.
                shareAction(place!!.code)
            }else{
                Api.isLocal = true
                checkLocal()
            }
        }
        (findViewById(R.id.btPvSave) as Button).setOnClickListener {

            val networkInfo= checkInternet()
            if (networkInfo != null) {
                Api.isLocal = false
                // The code is captured so the observer can skip answers that arrive for a place no
                // longer shown. A new observer is registered on every tap, and the decision below
                // uses issaved as it stands at the tap, which the saved observer of
                // setDataOnPlaceView keeps current.
                val code = place!!.code
                appDatabase!!.placeDao().getPlace(code, "saved").observe(this@MainActivity, androidx.lifecycle.Observer { placeTemps ->
                    // Only the rows of the place now shown decide its state.
                    if (code != place!!.code) return@Observer
                    if (placeTemps.size > 0)
                        type = placeTemps[0].type
                    Log.d("Room", "issaved: $type")
                    issaved = type == "saved"
                    Log.d("Room", "issaved: $issaved")
                    type = ""
                })
                if (!issaved) {
                    // Saving needs a login; without a token only a toast is shown. Removal goes
                    // ahead either way.
                    if (token == "")
                        Toast.makeText(applicationContext, "Login or Signup to save other places in your account", Toast.LENGTH_LONG).show()
                    else
                        placeTask!!.saveFavPlace(place)
                    type = ""

                } else {
                    placeTask!!.deleteSavedPlace(place!!)
                    Log.d("SavePlaceLocal", "placetask saved Places delete")
                    type = ""

                }
            }else{
                Api.isLocal = true
                checkLocal()
            }
        }
        // Peek height is the top of the container's seventh child, read after the first layout
        // when positions are known; the listener removes itself, so it is computed once.
        inner = findViewById(R.id.placecontainer) as LinearLayout
        inner!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                mBottomSheetPlaceView!!.peekHeight = inner!!.getChildAt(6).top
                inner!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        (findViewById(R.id.nameAddressContainer) as LinearLayout).setOnClickListener { view ->
            if (mBottomSheetPlaceView!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        mBottomSheetPlaceView!!.isHideable = true
        // With skipCollapsed false, dragging down from expanded stops at the peek height before
        // hiding.
        mBottomSheetPlaceView!!.skipCollapsed = false
        mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_HIDDEN
        mBottomSheetPlaceView!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            // Hiding the place view after a directions request opens the route sheet:
            // MapboxDirections hides all sheets, this callback sees STATE_HIDDEN with
            // directionsClicked set, collapses the route sheet and clears the flag.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetPlaceView!!.isHideable = true
                    if (directionsClicked) {
                        BottomSheetDown()
                        BottomSheetBehavior(R.id.navigation_layout)
                        directionsClicked = false
                    }
                }

                // The location button shrinks to nothing while the sheet is dragged and grows back
                // to full size when it settles collapsed, both over 300 ms.
                if (BottomSheetBehavior.STATE_DRAGGING == newState) {
                    val myLocationButton = findViewById(R.id.myLocationButton) as FloatingActionButton
                    myLocationButton.animate().scaleX(0f).scaleY(0f).setDuration(300).start()
                } else if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                    val myLocationButton = findViewById(R.id.myLocationButton) as FloatingActionButton
                    myLocationButton.animate().scaleX(1f).scaleY(1f).setDuration(300).start()
                }

            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

    }

    /**
     * Bottom navigation opens the nearby, own or saved list sheet after closing the others and
     * clearing the map. Without Api.isauth it shows a snackbar with a login action instead.
     * Returning true marks the item selected in both cases.
     */
    fun InitBottomNavigation() {
        val bottomNavigationView = findViewById(R.id.bottom_navigation) as BottomNavigationView
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            if(Api.isauth) {
                BottomSheetDown()
                ClearMap()
                when (item.itemId) {
                    R.id.action_nearby_places -> BottomSheetBehavior(R.id.action_nearby_places)
                    R.id.action_own_places -> BottomSheetBehavior(R.id.action_own_places)
                    R.id.action_saved_places -> BottomSheetBehavior(R.id.action_saved_places)
                }


            }else{
                Snackbar.make(findViewById(R.id.bottom_navigation), "You need to login to use this feature", Snackbar.LENGTH_LONG)
                        .setAction(R.string.login) { view -> loginRedirect() }
                        .setAnchorView(findViewById(R.id.bottom_navigation))
                        .show()
            }
            true
        }
    }
    /**
     * Closes every sheet like BottomSheetDown but then opens the nearby search sheet half expanded
     * with a 200 pixel peek, so a new nearby search has its sheet ready.
     */
    fun BottomSheetDownExploreBy() {
        if (mBottomSheetBehaviorNearbyPlaces!!.state != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetBehaviorNearbyPlaces!!.isHideable = true
            mBottomSheetBehaviorNearbyPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetBehaviorOwnPlaces!!.state != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetBehaviorOwnPlaces!!.isHideable = true
            mBottomSheetBehaviorOwnPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetBehaviorSavedPlaces!!.state != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetBehaviorSavedPlaces!!.isHideable = true
            mBottomSheetBehaviorSavedPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetPlaceView!!.state != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetPlaceView!!.isHideable = true
            mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetNavigation!!.state != BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetNavigation!!.isHideable = true
            mBottomSheetNavigation!!.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (mBottomSheetSearchNearby!!.state == BottomSheetBehavior.STATE_HIDDEN) {
            mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
            mBottomSheetSearchNearby!!.peekHeight = 200
        }

    }

    /**
     * Opens one sheet chosen by an id: the three navigation item ids collapse their list sheets,
     * search_layout opens the search sheet half expanded and fixed, placeView collapses the detail
     * sheet, and navigation_layout collapses the route sheet and fixes it. Any other id, such as
     * R.id.home, does nothing. Inside, BottomSheetBehavior.STATE_... still refers to the Material
     * class's constants.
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
            // Half expanded with a 200 pixel peek and not hideable, so the result list cannot be
            // swiped away; onBackPressed and BottomSheetDown make it hideable before hiding.
            R.id.search_layout->{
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
     * must be set before this runs, or the !! throws. keepPlaceView leaves the place view as it is.
     */
    fun BottomSheetDown(keepPlaceView: Boolean = false){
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
        if (!keepPlaceView && mBottomSheetPlaceView!!.state != BottomSheetBehavior.STATE_HIDDEN){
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
     * Scales the location button by 0 minus the slide offset. The offset runs from -1 at hidden
     * through 0 at collapsed to 1 at expanded, so -1 gives scale 1, -0.5 gives 0.5 and 0 gives 0,
     * with no animation delay.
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
    /**
     * Runs once the map is ready: stores it, enables location, wires long press, rotation, the
     * location button and the directions button, then loads the polygon layer and handles any
     * place passed in the intent.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(mapboxMap: MapboxMap) {
        map= mapboxMap
        map!!.setStyleUrl(getString(R.string.map_view_styleUrl))
        enableLocation()
        // Caps zoom at 20, while the location layer below is built with a max zoom of 25.
        map!!.setMaxZoomPreference(20.0)
        // A long press hides every sheet, removes all markers and hides the number and image rows.
        // The point then goes to addressTask for an address lookup. addressTask must be
        // set before the first long press.
        map!!.addOnMapLongClickListener(MapboxMap.OnMapLongClickListener { point ->
             BottomSheetDown()
            map!!.clear()
            Log.d("MapBox",  "map point clicked ${point.latitude},${point.longitude}")
            showNumberLayout.visibility = View.GONE
            showImageLayout.visibility =View.GONE
            addressTask!!.getAddress(point.latitude,point.longitude)
        })
        // The compass settings and the info window click listener are applied inside onRotate, so
        // they take effect after the first rotation and are set again on every rotate event. The
        // compass sits at the end side, 100 pixels below the app bar and 32 from the edge.
        map!!.addOnRotateListener(object : MapboxMap.OnRotateListener {
            override fun onRotate(detector: RotateGestureDetector) {
                val marginLeft = 0
                val marginTop = findViewById<AppBarLayout>(R.id.appBarLayout).height+100
                val marginRight = 32
                val marginBottom = 0
                map!!.uiSettings.isCompassEnabled = true
                map!!.uiSettings.setCompassMargins(marginLeft, marginTop, marginRight, marginBottom)
                map!!.uiSettings.setCompassGravity(Gravity.END)
                map!!.uiSettings.setCompassImage(resources.getDrawable(R.drawable.ic_compass_v2))
                map!!.setOnInfoWindowClickListener(object : MapboxMap.OnInfoWindowClickListener{
                    override fun onInfoWindowClick(marker: Marker): Boolean {
                        // Only codes of 8 characters are looked up again through generatelist,
                        // which shows the full place; other entries only log nothing and fall
                        // through. The handler returns false in every case.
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
        // Moves to the last known position at zoom 17 when there is one, asks for updates when the
        // engine has none yet, and starts the whole location setup when the engine was never
        // created.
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

        // Replaces the directions listener set in InitBottmSheetPlaceview. With a network and a
        // fix it sets both route ends, clears the old distance and time, lets the user choose a
        // router, and wires the start button to launch turn-by-turn navigation with the route held
        // in currentRoute when tapped.
        findViewById<Button>(R.id.btPvDirections).setOnClickListener { _ ->
            try{
                val networkInfo = checkInternet()

                Log.d("Saved","networkInfo: $networkInfo")
                if(networkInfo!=null){
                    Api.isLocal = false
                    if (originLocation != null) {
                        directionsClicked = true
                        locationEngine!!.requestLocationUpdates()
                        destinationPosition = Point.fromLngLat(destinationCoord!!.longitude, destinationCoord!!.latitude)
                        originPosition = Point.fromLngLat(originLocation!!.longitude, originLocation!!.latitude)
                        findViewById<TextView>(R.id.tvdistance).text= ""
                        findViewById<TextView>(R.id.tvduration).text = ""
                        SelectDirections()
                        findViewById<Button>(R.id.buttonStartNavigation).setOnClickListener{

                            try {

                                // currentRoute is read at tap time, so the button launches
                                // whichever route getRoute stored last, with simulation off.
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
                    Api.isLocal = true
                    checkLocal()
                }
            }catch (e:Exception){
                e.printStackTrace()
                // Any failure in this handler is printed and logged to Crashlytics.
                FirebaseCrashlytics.getInstance().log(e.toString())

            }

        }
        // IntentDataCheck runs only here and later, because showing a place adds a marker to the
        // map.
        getLayer()
        IntentDataCheck()
    }
    /**
     * Fetches a GeoJSON feature collection with LockdownPlacesRequest, stores it in
     * feature_collection, shows a toast and draws it with drawLines; errors go to
     * JsonUtils.handleResponse. Nothing is sent when queue is null.
     */
    private fun getLayer() {
        val responseListener: Response.Listener<String> = Response.Listener { response ->
            feature_collection = FeatureCollection.fromJson(response)
            Toast.makeText(applicationContext, "COVID19 Layer Loaded", Toast.LENGTH_SHORT).show()
            drawLines(FeatureCollection.fromJson(response))
        }
        val errorListener = Response.ErrorListener {error ->
            JsonUtils.handleResponse(error,applicationContext)

        }
        val layerRequest: LockdownPlacesRequest?=LockdownPlacesRequest(responseListener, errorListener)
        queue?.add(layerRequest)

    }
    /**
     * Adds the features as source "line-source" and draws them as a fill layer "linelayer" in red
     * at 0.1 fill opacity. Nothing is drawn when the map is not ready or the collection has no
     * features. The first layer-picker entry removes both by these names.
     */
    private fun drawLines(featureCollection: FeatureCollection) {
        if (map != null) {
            if (featureCollection.features() != null) {
                if (featureCollection.features()!!.isNotEmpty()) {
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

    /**
     * Shows a place passed to this activity, checked in this order: a data URI, a "place_details"
     * extra, a "Type" extra for a nearby search, then a "result" extra. It runs from onMapReady,
     * on each onResume once the map exists and on each location fix, so the same intent is handled
     * again until clearIntentData removes it.
     */
    fun IntentDataCheck() {
        if (intent.data != null) {
            val action: String? = intent.action
            val uri: Uri? = intent.data
            val uriString: String? = uri!!.toString()
            // The last non-empty path segment is the place name or code
            val segments: List<String> = uriString!!.split("\\s*/\\s*".toRegex()).dropLastWhile { it.isEmpty() }
            // Example: a data string ending in "/place/ABCD1234/" splits into [..., "place",
            // "ABCD1234", ""], the trailing empty part is dropped, and "ABCD1234" is looked up.
            generatelist(segments.toTypedArray().get(segments.toTypedArray().size -1))

        }

        else if(intent.getSerializableExtra("place_details") != null) {
             place = intent.getSerializableExtra("place_details") as Place
            Log.d("place_details", "" + "address" + place!!.address)
            setDataonMap(place!!)
        }
        // Without a fix yet, the Type search waits: onLocationChanged checks the intent again.
        else if(intent.getSerializableExtra("Type")!= null && originLocation != null)
        {
            // A Type search hides all sheets, loads SearchNearbyFragment with the type and the
            // current fix, and opens the search sheet half expanded.
            BottomSheetDown()
            ClearMap()
            val fragmentForBundle =SearchNearbyFragment()
            val bundle= Bundle()
            bundle.putSerializable("Type",this.intent.getSerializableExtra("Type"))
            bundle.putDouble("latitude", originLocation!!.latitude)
            bundle.putDouble("longitude", originLocation!!.longitude)
            fragmentForBundle.setArguments(bundle)
            loadFragment(fragmentForBundle,"SearchNearby")
            BottomSheetBehavior(R.id.search_layout)
        } else if(intent.getSerializableExtra("result") != null) {
            place = intent.getSerializableExtra("result") as Place
            Log.d("DataCheck","" +place!!.address)
            setDataonMap(place!!)
        }
        else{
            Log.d("DataCheck", "Bundle Null")
        }
    }

    /**
     * Removes all markers, the destination marker and the drawn route. map.clear drops
     * annotations, while the route is drawn by NavigationMapRoute and needs its own removeRoute.
     */
    private fun ClearMap() {
        if (map != null) {
            map!!.clear()
        }
        if (destinationMarker != null) {
            map!!.removeMarker(destinationMarker!!)
        }
        if (navigationMapRoute != null) {
            navigationMapRoute!!.removeRoute()
        }
    }

    /**
     * Animated move over 5 seconds to zoom 17, facing north with a 30 degree tilt; used when
     * showing a single place.
     */
    private fun setCameraPosition(newLatLng: LatLng) {

        val position = CameraPosition.Builder()
            .target(LatLng(newLatLng.latitude, newLatLng.longitude)) // Sets the new camera position
            .zoom(17.0) // Sets the zoom
            .bearing(0.0) // Rotate the camera
            .tilt(30.0) // Set the camera tilt
            .build() // Creates a CameraPosition from the builder

        map!!.animateCamera(CameraUpdateFactory.newCameraPosition(position), 5000)

    }

    /**
     * Jumps without animation to the given zoom; used for the user's position and for a single
     * nearby result.
     */
    private fun setCameraPosition(newLatLng: LatLng, zoom: Double) {
        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(newLatLng.latitude, newLatLng.longitude), zoom))
    }

    /**
     * Shares Api.url_share_code followed by the code as plain text. Only codes of four capital
     * letters then four digits pass: "ABCD1234" is shared, while "abcd1234" or "ABC12345" do
     * nothing.
     */
    private fun shareAction(code: String) {

        val pattern: Pattern = Pattern.compile("^[A-Z]{4}\\d{4}\$")

        if (pattern.matcher(code).matches()) {
            val bundle = Bundle()
            bundle.putString("share_code", code)
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, Api.url_share_code + code)
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
        }


    }

    /**
     * Requests a route between the two points, shows distance and adjusted time, fits the camera
     * to the route and draws it. Both points must be non-null, since they are used with !!.
     */
    private fun getRoute(
        origin: Point?,
        destination: Point?
    ) {
        val progressBar = findViewById<ProgressBar>(R.id.progressBarDistance)
        progressBar.visibility = View.VISIBLE
        Log.d(
            TAG,
            "origin: $origin Dest: $destination"
        )
        // Asks for alternative routes too; the builder is kept in navroute so a back press can
        // reach it.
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
                response: retrofit2.Response<DirectionsResponse?>
            ) {
                Log.d(
                    TAG,
                    "Response raw: " + response.raw()
                )
                Log.d(TAG, "Response body: " + response.body())
                // A missing body or an empty route list is only logged and nothing is drawn.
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
                // Metres to kilometres, shown with at most two decimals rounded up: 12345 m gives
                // 12.345, shown as "12.35".
                val distance =
                    currentRoute!!.distance()!! / 1000
                val distanceFormat = DecimalFormat("#.##")
                // Seconds to minutes, then padded: above 10 minutes times 1.5, otherwise times
                // 1.2, truncated. 900 s is 15 min, giving 22; 480 s is 8 min, giving 9.
                val duration: Int = if (currentRoute!!.duration()!! / 60 > 10.0) {
                    (1.5 * (currentRoute!!.duration()!! / 60)).toInt()
                } else {
                    (1.2 * (currentRoute!!.duration()!! / 60)).toInt()
                }
                progressBar.visibility = View.VISIBLE
                distanceFormat.roundingMode = RoundingMode.CEILING
                findViewById<TextView>(R.id.tvdistance).text = getString(
                    R.string.text_view_distance
                ) + " " + distanceFormat.format(distance) + " " + getString(R.string.text_view_distance_km)
                findViewById<TextView>(R.id.tvduration).text = getString(
                    R.string.text_view_time
                ) + " " + duration + " " + getString(R.string.text_view_time_mins)
                progressBar.visibility = View.GONE
                // The route object is reused, with the old line removed, instead of building a new
                // one for each answer.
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
                // The camera is fitted to the route and the route drawn whenever the answer comes,
                // whatever state the navigation sheet is in by then.
                val options = currentRoute!!.routeOptions()!!
                // Bounds start from the origin and destination; the route's waypoints are logged
                // by count.
                val wayPoints: List<Point> = options.coordinates()
                val boundsBuilder = LatLngBounds.Builder()
                boundsBuilder.include(LatLng(origin.latitude(), origin.longitude()))
                val bounds =
                    boundsBuilder.include(LatLng(destination.latitude(), destination.longitude()))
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
                // Fits the bounds with 20 pixels at the sides and the route sheet's height at top
                // and bottom, so the route is not covered by the sheet; addRoute below then draws
                // it and the camera zooms out one step.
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
                map!!.animateCamera(
                    CameraUpdateFactory.zoomOut()
                )
            }

            // A failed request is only logged; the progress bar and sheet stay as they are.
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

    /**
     * Lets the user pick a router. Option 0 hands the origin and destination coordinates to
     * LanneliaDirectionsActivity as LatA, LonA, LatB and LonB; option 1 draws the route on this
     * map. originPosition and destinationPosition must be set first, which the directions button
     * does just before calling this.
     */
    fun SelectDirections() {

        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Make your selection")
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
     * The sheets are moved down first; hiding the place view opens the navigation sheet.
     */
    fun MapboxDirections() {

        BottomSheetDown()
        Log.d(TAG, "origin: " + originPosition + "dest: " + destinationPosition)
        getRoute(
            originPosition,
            destinationPosition
        )
    }



    /**
     * With permission granted the location engine starts now; otherwise PermissionsManager asks,
     * and a grant comes back through onPermissionResult, which calls this again.
     */
    private fun enableLocation() {

        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            initializeLocationEngine()

        } else {
            permissionsManager = PermissionsManager(this)
            permissionsManager!!.requestLocationPermissions(this)

        }

    }

    /**
     * Starts the most accurate engine available and the location layer. Every caller here runs
     * after the map is set, which LocationLayerPlugin needs. With a last known position the camera
     * jumps there and updates stop; without one this activity listens and the first fix arrives in
     * onLocationChanged.
     */
    @SuppressWarnings("MissingPermission")
    private fun initializeLocationEngine() {

        locationEngine = LocationEngineProvider(this).obtainBestLocationEngineAvailable()
        locationEngine!!.priority = LocationEnginePriority.HIGH_ACCURACY
        locationEngine!!.activate()
        if (locationPlugin == null) {
            locationPlugin = LocationLayerPlugin(mapView!!, map!!, locationEngine, LocationLayerOptions.builder(this)
                .maxZoom(25.0).build())
            locationPlugin!!.renderMode = RenderMode.COMPASS
        }

        Log.d("Search","getLastLatLon: "+locationEngine!!.lastLocation)
        val lastLocation = locationEngine!!.lastLocation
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

    /**
     * Once the engine connects, updates are requested, which leads to onLocationChanged.
     */
    override fun onConnected() {
        locationEngine!!.requestLocationUpdates()
    }

    /**
     * Each fix stores originLocation and lat and lon, moves the camera to zoom 17, and reruns
     * IntentDataCheck so a Type search waiting for a position can start; the listener is then
     * removed, so only the first fix is handled. A null location asks for updates again.
     */
    override fun onLocationChanged(location: Location?) {
        Log.d("OnLoc","Onlocchanged")
        if (location != null) {
            originLocation = location
            lat= originLocation!!.latitude
            lon= originLocation?.longitude
            Log.d("Search","getLastLatLon: "+lat+", "+lon)
            setCameraPosition(LatLng(location.latitude, location.longitude), 17.0)
            if (map != null)
                IntentDataCheck()


            locationEngine!!.removeLocationEngineListener(this)
        } else
            locationEngine!!.requestLocationUpdates()

    }

    /**
     * Central entry for showing a place: starts a distance lookup when there is permission and a
     * fix, closes the other sheets while keeping the place view, clears the map, adds a marker,
     * moves the camera, fills the place view and collapses it. The distance call takes the origin
     * then the destination, each as longitude then latitude.
     */
    private fun setDataonMap(address: Place) {
        findViewById<LinearLayout>(R.id.distanceLayout).visibility = View.INVISIBLE
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            if (originLocation != null) {
                addressTask!!.getAddressDistance(originLocation!!.longitude, originLocation!!.latitude, address.lon.toDouble(), address.lat.toDouble())

            }
        }

        // The place view is only collapsed below: a hide still settling (or waiting for a layout)
        // would end hidden, or throw once the sheet is no longer hideable.
        BottomSheetDown(true)
        ClearMap()
        place = address
        // Kept for the directions buttons, which build the route destination from it.
        destinationCoord = LatLng(address.lat.toDouble(), address.lon.toDouble())
        icon = iconFactory.fromResource(R.drawable.bkoi_logo)
        if (map != null) {
            destinationMarker = map!!.addMarker(MarkerOptions()
                    .position(destinationCoord!!)
                    .icon(icon))
        }
        setCameraPosition(LatLng(address.lat.toDouble(), address.lon.toDouble()))
        setDataOnPlaceView(address)
        // Collapsed and then made not hideable, so a swipe down stops at the peek height;
        // BottomSheetDown and the back press path make it hideable again before hiding it.
        mBottomSheetPlaceView!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
        mBottomSheetPlaceView!!.setHideable(false)
        Log.d(TAG, "setting up placeview " + address.address)
        // After the place is shown, any pending reverse lookup is cancelled and the task stopped,
        // so a late answer cannot replace it.
        addressTask!!.cancelRevGeo()
        addressTask!!.stoptask()

    }

    /**
     * Fills the place view from a Place and wires its copy, image, call and ride controls. The
     * first comma-separated part of the address becomes the name and the rest the first part of
     * the address line; Room observers decide the own and saved state, and checkLocal runs at the
     * end to match the more-options row to the network state.
     */
    fun setDataOnPlaceView(address: Place) {

        var saddress = ""
        var area = ""
        // Example: "House 5, Road 2, Old Town" gives name "House 5" and area "Road 2, Old Town",
        // the text after the first comma, trimmed. An address without a comma is used whole for
        // both.
        if (address.address.split(",".toRegex()).dropLastWhile { it.isEmpty() }.size > 1) {
            saddress = address.address.split(",".toRegex()).dropLastWhile { it.isEmpty() }.get(0)
            area = address.address.substring(saddress.length + 1).trim { it <= ' ' }

        } else {
            saddress = address.address
            area = address.address
        }
        // All fields are emptied first so nothing from the previous place stays visible.
        findViewById<TextView>(R.id.tvPvName).setText("")
        findViewById<TextView>(R.id.tvPvCode).setText("")
        findViewById<TextView>(R.id.tvPvAddress).setText("")
        findViewById<TextView>(R.id.tvPvpostcode).setText("")
        findViewById<TextView>(R.id.tvPvtype).setText("")
        findViewById<TextView>(R.id.tvPvSubType).setText("")


        findViewById<TextView>(R.id.tvPvName).setText(saddress)
        findViewById<TextView>(R.id.tvPvCode).setText(address.code)
        findViewById<TextView>(R.id.tvPvAddress).setText(area + ", " + address.area + ", " + address.city)
        // The postal row shows only for a non-empty postcode.
        if (address.postalcode.length > 0) {
            findViewById<View>(R.id.postalcontainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPvpostcode).setText(address.postalcode)
        } else {
            findViewById<View>(R.id.postalcontainer).visibility = View.GONE
        }


        Log.d("MainActivity", "Ptype: " + address.ptype)
        findViewById<TextView>(R.id.tvPvtype).setText(address.ptype)
        findViewById<TextView>(R.id.tvPvSubType).setText(address.subType)


        // Copies the name and address line as shown, joined by ", ", and confirms with a toast
        // when the clipboard holds a clip.
        findViewById<ImageView>(R.id.copy_address).setOnClickListener(View.OnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("address", findViewById<TextView>(R.id.tvPvName).text.toString() + ", " + findViewById<TextView>(R.id.tvPvAddress).text)
            clipboard.setPrimaryClip(clip)
            if (clipboard.hasPrimaryClip()) {
                Toast.makeText(applicationContext, "Copied successfully", Toast.LENGTH_SHORT).show()
            }

        })


        // Both observers share the field type and reset it to "" after every callback. An empty
        // result list then leaves type as "", so it counts as not matching instead of keeping the
        // other query's value. Observers of places shown before stay registered and return at once.
        appDatabase!!.placeDao().getPlace(address.code, "own").observe(this@MainActivity, Observer { it ->
            if (address.code != place!!.code) return@Observer
            //update UI
            if (it.isNotEmpty()) {
                type = it[0].type
            }

            Log.d("Room", "isown: " + type)
            if (type == "own") {
                isown = true
            } else {
                isown = false
            }
            Log.d("Room", "isown: " + isown)

            if (!isown) {

                findViewById<Button>(R.id.btPvMore).setVisibility(View.GONE)

                type = ""
            } else {

                findViewById<Button>(R.id.btPvMore).setVisibility(View.VISIBLE)
                // An own place shows its image row even without an image: a tap there picks one.
                showImageLayout.visibility = View.VISIBLE

                type = ""
            }

        })

        // Sets the save icon from the saved row of the place. The observer returns early when
        // another place has been shown since, so an old place's row cannot change the icon.
        appDatabase!!.placeDao().getPlace(place!!.code, "saved").observe(this@MainActivity, Observer { it ->
            if (address.code != place!!.code) return@Observer
            //update UI
            if (it.isNotEmpty()) {
                type = it[0].type
            }

            Log.d("Room", "issaved: " + type)
            if (type == "saved") {
                issaved = true
            } else {
                issaved = false
            }
            Log.d("Room", "issaved: " + issaved)

            if (!issaved) {

                findViewById<Button>(R.id.btPvSave).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unsaved, 0, 0)

                type = ""
            } else {

                findViewById<Button>(R.id.btPvSave).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.saved, 0, 0)

                type = ""
            }

        })






        // Share and save show only for codes of four capital letters then four digits; for other
        // places they stay invisible but keep their space in the layout.
        if (Pattern.matches("^[A-Z]{4}\\d{4}$", address.code)) {
            findViewById<Button>(R.id.btPvShare).visibility = View.VISIBLE
            findViewById<Button>(R.id.btPvSave).visibility = View.VISIBLE

        } else {
            findViewById<Button>(R.id.btPvShare).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btPvSave).visibility = View.INVISIBLE
        }

        // A phone number longer than 4 characters shows the call row; tapping it opens the dialer
        // with the number filled in, without placing a call.
        if (address.phoneNumber != null && address.phoneNumber!!.length > 4) {
            showNumberLayout.visibility = View.VISIBLE

            findViewById<TextView>(R.id.tvPvContact).text = address.phoneNumber

            findViewById<TextView>(R.id.tvPvContact).setOnClickListener { v ->
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + address.phoneNumber)
                startActivity(intent)
            }
        } else {
            showNumberLayout.visibility = View.GONE

        }

        // Ride request parameters: drop-off at the place's coordinates, with its area as nickname
        // and the full address as formatted address.
        val builder = RideParameters.Builder()
                .setProductId("6d5979f4-6765-4806-90f1-08e1fb24aaad")
                // Drop-off: lat, lng, nickname, formatted address
                .setDropoffLocation(address.lat.toDouble(), address.lon.toDouble(), address.area, place!!.address)

        // A pickup is set only when the user's position is known; without it no ride information
        // is loaded below.
        if (originLocation != null) {                // Optional pickup parameters
            builder.setPickupLocation(originLocation!!.latitude, originLocation!!.longitude, "current location", "current location")
        }


        val rideParams = builder.build()

        // Each shown place gets a new server-token session built from the default session
        // configuration of the ride SDK.
        val sessionConfig = UberSdk.getDefaultSessionConfiguration()
        val session = ServerTokenSession(sessionConfig)
        findViewById<RideRequestButton>(R.id.uberbutton).setSession(session)
        findViewById<RideRequestButton>(R.id.uberbutton).setRideParameters(rideParams)

// set callback
        findViewById<RideRequestButton>(R.id.uberbutton).setCallback(object : RideRequestButtonCallback {
            override fun onRideInformationLoaded() {
            }

            override fun onError(apiError: ApiError) {
            }

            override fun onError(throwable: Throwable) {
            }
        })
        if (originLocation != null) {
            findViewById<RideRequestButton>(R.id.uberbutton).loadRideInformation()
        }

        // A place with an image link shows the image row and loads the base URL plus the link,
        // caching both original and resized images on disk.
        if (place!!.imglink.length > 0) {
            Log.d("Image", "ImageLink:" + Api.base_url + address.imglink)
            showImageLayout.visibility = View.VISIBLE

            Glide.with(this)
                    .load(Api.base_url + address.imglink)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<ImageView>(R.id.imageViewPlace))
        } else {
            // Clearing cancels any load still running for the previous place and empties the view,
            // so its image does not appear under this one.
            Glide.with(this).clear(findViewById<ImageView>(R.id.imageViewPlace))
            showImageLayout.visibility = View.GONE
        }

        // With an image, a tap opens CustomDialog tagged "viewImage"; an own place without an
        // image opens it tagged "selectPicture". An earlier dialog with the same tag is removed
        // first, and the transaction goes on the back stack so back closes the dialog.
        findViewById<ImageView>(R.id.imageViewPlace).setOnClickListener { v ->
            if (address.imglink.length > 0) {
                val ft = supportFragmentManager.beginTransaction()
                val prev = supportFragmentManager.findFragmentByTag("viewImage")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                // Create and show the dialog.
                newFragment = CustomDialog.newInstance(place!!, isown)
                newFragment!!.show(ft, "viewImage")
            } else if (isown) {
                val ft = supportFragmentManager.beginTransaction()
                val prev = supportFragmentManager.findFragmentByTag("selectPicture")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                // Create and show the dialog.
                newFragment = CustomDialog.newInstance(address, isown)
                newFragment!!.show(ft, "selectPicture")
            }
        }


        checkLocal()

    }

    /**
     * Matches the more-options row to Api.isLocal. When local, every child stops taking clicks, so
     * a tap reaches the row, which checks the network again and switches back once a network is
     * found; otherwise the children take clicks again. Api.isLocal must be non-null, since it is
     * read with !!.
     */
    fun checkLocal() {
        Log.d("Saved", "main isLocal: " + Api.isLocal)
        val isLocal = Api.isLocal!!
        if (isLocal.toString() == "true") {
            Log.d("Saved", "main isLocal String: " + isLocal.toString())

            val count = findViewById<LinearLayout>(R.id.moreItemLayout).getChildCount();
            if (count > 0)
                for (i in 0 until count) {
                    findViewById<LinearLayout>(R.id.moreItemLayout).getChildAt(i).isClickable = false
                }

            findViewById<LinearLayout>(R.id.moreItemLayout).setOnClickListener { v ->
                if (checkInternet() != null) {
                    Api.isLocal = false
                    checkLocal()
                } else {
                    Api.isLocal = true
                    checkLocal()
                    Toast.makeText(applicationContext, "You need to enable Internet to access this options", Toast.LENGTH_SHORT).show()
                }
            }

        } else {
            val count = findViewById<LinearLayout>(R.id.moreItemLayout).getChildCount();
            if (count > 0)
                for (i in 0 until count) {
                    findViewById<LinearLayout>(R.id.moreItemLayout).getChildAt(i).isClickable = true
                }

            Log.d("Saved", "main isLocal String 2: " + isLocal.toString())
        }
    }


    /**
     * Returns the active network info; callers treat null as offline and any other value as
     * online.
     */
    fun checkInternet():NetworkInfo?{

        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return connectivityManager.activeNetworkInfo
    }

    /**
     * Back press closes one thing at a time: the more-types dialog, then the drawer, then the
     * route sheet, then the place view or search sheet step by step, and on the bare map it exits
     * after a second press within two seconds. When a list sheet is open or the place view is
     * collapsed, everything is cleared at once.
     */
    override fun onBackPressed() {
        val prevFrag = supportFragmentManager.findFragmentByTag(MorePlaceTypeFragment.TAG)
        prevFrag?.let{
            (it as DialogFragment).dismiss()
        }

        findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.VISIBLE

        if (findViewById<AdvanceDrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {

            findViewById<AdvanceDrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)

        }else if (mBottomSheetNavigation!!.state!=BottomSheetBehavior.STATE_HIDDEN){
            BottomSheetDown()
            // Cancels the route request and removes the drawn route; the BottomSheetBehavior call
            // with R.id.home below opens no sheet.
            navroute?.build()?.cancelCall()
            navigationMapRoute?.removeRoute()
            BottomSheetBehavior(R.id.home)
        }
        else if(mBottomSheetBehaviorSavedPlaces!!.state == BottomSheetBehavior.STATE_HIDDEN && mBottomSheetBehaviorNearbyPlaces!!.state == BottomSheetBehavior.STATE_HIDDEN && mBottomSheetBehaviorOwnPlaces!!.state == BottomSheetBehavior.STATE_HIDDEN && mBottomSheetPlaceView!!.state != BottomSheetBehavior.STATE_COLLAPSED){

            // Reached when no list sheet is open and the place view is not collapsed: an expanded
            // place view collapses, an expanded search sheet collapses, an open search sheet is
            // hidden with its markers, and only with nothing open does the exit check run.
            if(mBottomSheetPlaceView!!.state == BottomSheetBehavior.STATE_EXPANDED){
                mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            else if (mBottomSheetSearchNearby!!.state == BottomSheetBehavior.STATE_EXPANDED){
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }else if (mBottomSheetSearchNearby!!.state != BottomSheetBehavior.STATE_HIDDEN){
                ClearMap()
                nearbyplaces!!.clear()
                mBottomSheetSearchNearby!!.isHideable = true
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
            else{
                // Second back press within two seconds exits the app
                if(backpress == 0){
                    // Timing example: first press at 0 ms stores the time and shows a toast; a
                    // second press at 1500 ms gives 1500/1000 = 1, under 2, so the app exits.
                    startDate = System.currentTimeMillis()
                    backpress++
                    Toast.makeText(applicationContext,
                        getString(R.string.press_again_exit),Toast.LENGTH_SHORT).show()
                }else{
                    if(backpress > 0){
                        val timeNow = System.currentTimeMillis()
                        // Integer seconds: 1999 ms counts as 1 and exits, while 2000 ms counts as
                        // 2 and resets the counter without a toast, so the next press starts over.
                        if ((timeNow - startDate)/1000 < 2){
                            super.onBackPressed()
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                finishAffinity();
                            }
                        }else
                        {
                            backpress = 0
                        }
                    }
                }
            }
        }else
        {
            // A list sheet is open or the place view is collapsed: close everything and drop the
            // intent's place so onResume or the next fix does not show it again.
            BottomSheetDown()
            ClearMap()
            nearbyplaces!!.clear()
            clearIntentData()
            findViewById<TextView>(R.id.tvdistance).text = ""
            findViewById<TextView>(R.id.tvduration).text = ""
        }

    }
    /**
     * Removes the data URI and the "place_details" and "result" extras that IntentDataCheck reads.
     */
    private fun clearIntentData(){
        this.intent.data = null
        this.intent.removeExtra("place_details")
        this.intent.removeExtra("result")
    }

    /**
     * Adds the home menu to the action bar; returning true shows it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Changes the resource locale to the given language code and restarts this activity so the
     * layout loads in that language.
     */
    fun setLocale(lang: String) {
        val myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
        restartActivity()
    }
    /**
     * Finishes and starts this activity with its own intent, so a place passed in that intent is
     * handled again by the new instance.
     */
    private fun restartActivity(){
        val intent = intent
        finish()
        startActivity(intent)
    }

    /**
     * Drawer items open add home and work, profile, how-to or login screens, or ask to log out;
     * the drawer closes after any item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.homework -> {

                val intent = Intent(this, AddHomeWorkActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.profile ->{
                val intent = Intent(this, ProfileActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
            R.id.nav_manage ->{
                val intent = Intent(this, HowToActivity::class.java)
                startActivity(intent)

            }
            R.id.login ->{
                loginRedirect()
            }
            R.id.logout ->{
                AlertDialog.Builder(this,R.style.AlertDialog)
                    .setTitle(R.string.log_out)
                    .setMessage(R.string.sure_log_out)
                    .setPositiveButton(android.R.string.yes) { dialog, which -> logout() }
                    .setNegativeButton(android.R.string.no) { dialog, which ->  onLogoutCancelled(dialog, which)}
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show()


            }
        }

        val drawer = findViewById<AdvanceDrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Closes the logout confirmation without doing anything else.
     */
    private fun onLogoutCancelled(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Routes results by request code: 2 goes to the ExploreNearby fragment, found by tag with !!,
     * so it must be loaded; 69 and 23 carry a chosen place; 44 reloads the own place list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CHECK_SETTINGS){
            val exploreNearbyFragment:Fragment = supportFragmentManager.findFragmentByTag("ExploreNearby")!!
            exploreNearbyFragment.onActivityResult(requestCode,resultCode,data)
        }else
        {
            // Codes 69 and 23 both return a serialized Place under "result". A successful result
            // needs non-null data and an initialised addressTask.
            if (requestCode == 69 || requestCode == 23 ) {
                if (resultCode == RESULT_OK) {
                    val place = data!!.getSerializableExtra("result")
                    this.place = place as Place
                    Log.d("onactivityresult",this.place!!.code)
                    // The code is geocoded again through addressTask, whose geoAddress callback
                    // shows the full place with setDataonMap.
                    addressTask!!.getAddressByGeoCode(this.place!!.code)
                }
            }else{
                if(requestCode == 44 &&  resultCode == Activity.RESULT_OK){
                    Log.d("onactivityresult", "from add place")
                    loadFragment(OwnPlaceFragment(), "OwnPlace")

                }
            }
        }


    }
    /**
     * Passes results to PermissionsManager when it exists. For request code 1, a grant is also
     * sent to the ExploreNearby fragment and starts the map's location once the map is ready.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("perssion check", "mapbox location going to permissionmanager")
        if (requestCode == 1){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.d("perssion check", "location task got permission")
                val exploreNearbyFragment: Fragment = supportFragmentManager.findFragmentByTag("ExploreNearby")!!
                exploreNearbyFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
                if(map != null){
                    enableLocation()
                }
            }

        }

    }
    override fun onExplanationNeeded(permissionsToExplain: MutableList<String>) {
        Log.d("perssion check", "mapbox location needs explanation")
    }

    /**
     * A grant from the Mapbox permission request starts location; a refusal leaves the map without
     * it.
     */
    override fun onPermissionResult(granted: Boolean) {
        if (granted) {
            enableLocation();
        }
    }

    /**
     * Resumes updates and the location layer, then the map view; onStop undoes these in the
     * opposite order.
     */
    @SuppressLint("MissingPermission")
    override fun onStart() {
        super.onStart()
        if (locationEngine != null) {
            locationEngine!!.requestLocationUpdates();
        }
        if (locationPlugin != null) {
            locationPlugin!!.onStart()
        }
        mapView!!.onStart()
    }

    /**
     * Stops updates and the location layer before the map view stops, with super called last.
     */
    override fun onStop() {
        if (locationEngine != null) {
            locationEngine!!.removeLocationUpdates()
        }
        if (locationPlugin != null) {
            locationPlugin!!.onStop()
        }
        mapView!!.onStop()
        super.onStop()
    }

    /**
     * The map view is destroyed and the engine deactivated before the activity itself is torn
     * down.
     */
    override fun onDestroy() {
        mapView!!.onDestroy()
        if (locationEngine != null) {
            locationEngine!!.deactivate()
        }
        super.onDestroy()

    }

    /**
     * Lets the map view free its caches as well.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        mapView!!.onLowMemory()
    }

    /**
     * Refreshes login state and the drawer on every resume. A missing token sets Api.isauth to
     * false; a stored token leaves Api.isauth as it was. It also reruns IntentDataCheck once the
     * map exists and reloads the own and saved place lists.
     */
    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        Log.d(TAG,"onResume Called")
        val Token = prefs!!.getString(TOKEN, "")
        Log.d(TAG,"Token 2: ${if (Token.isNullOrEmpty()) "empty" else "present"}")
        if (Token.equals("")) {
            Api.isauth = false
            Log.d(TAG,"not logged in with Token")
            Log.d("Authin","auth false 3")

        }
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        val headerView = navigationView.getHeaderView(0)
        imageViewUser = headerView.findViewById(R.id.imagePerson)
        name = headerView.findViewById(R.id.textView_username)
        email = headerView.findViewById(R.id.textView_useremail)
        // Without a login only the login item stays in the drawer, and the header shows "Guest
        // User" without an email.
        if (!Api.isauth){
            Log.d(TAG,"not logged in")
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.profile).isVisible = false
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.homework).isVisible = false
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.logout).isVisible = false
            findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.login).isVisible = true
            name!!.text = "Guest User"
            email!!.visibility = View.GONE
        }
        else{
            name!!.text = prefs!!.getString(Api.NAME, "")
            email!!.text = prefs!!.getString(Api.EMAIL, "")
        }
        // The avatar is the first character of the shown name, upper-cased in blue on a white
        // circle: "Guest User" gives "G".
        val drawable = TextDrawable.builder().beginConfig().textColor(resources.getColor(R.color.avatar_blue)).bold().toUpperCase().endConfig().buildRound(name!!.text[0].toString().toUpperCase(),resources.getColor(R.color.white))
        imageViewUser!!.setImageDrawable(drawable)

        if(map!=null){
            IntentDataCheck()
        }
        loadFragment(OwnPlaceFragment(),"OwnPlace")
        loadFragment(SavedPlacesFragment(),"PlaceSaved")

        imageViewUser!!.setOnClickListener {
            if(Api.isauth){
                val intent = Intent(this, ProfileActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }else
                Toast.makeText(applicationContext,resources.getString(R.string.login_first),Toast.LENGTH_SHORT ).show()
        }
    }


    /**
     * Pauses the map view together with the activity.
     */
    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    /**
     * Saves the map view's camera and state into the same bundle that onCreate passes back to it.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView!!.onSaveInstanceState(outState)
    }

    /**
     * Logs out: removes the six preference keys with commit, which writes at once, wipes the Room
     * tables in the background and sends a DELETE to the logout URL. The header uses the token
     * read in onCreate, which is still held after the preference is removed. Success or error both
     * open SplashActivity in a new task that replaces this one.
     */
    private fun logout() {
        val prefsEditor = prefs!!.edit()
        prefsEditor.remove(TOKEN)
        prefsEditor.remove(NAME)
        prefsEditor.remove(USER_ID)
        prefsEditor.remove(EMAIL)
        prefsEditor.remove(PHONE)
        prefsEditor.remove(POINTS)

        prefsEditor.commit()
        clearCache()
        val mRequestQueue = RequestQueueSingleton.getInstance(applicationContext).requestQueue
        // The success listener only starts the splash screen; the error listener also reports the
        // error and finishes this activity first.
        val stringRequest: StringRequest = object : StringRequest(Method.DELETE, Api.getLogouturl(), Response.Listener { s ->
            val intent = Intent(this,
                SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }, Response.ErrorListener { e ->
            JsonUtils.handleResponse(e, applicationContext)
            val intent = Intent(this,
                SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            finish()
            startActivity(intent)
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                if (this@MainActivity.token != "") headers["Authorization"] = "bearer " + this@MainActivity.token!!
                return headers
            }
        }
        mRequestQueue.add(stringRequest)
    }

    /**
     * Opens the login screen; CLEAR_TOP reuses an existing login activity from the back stack if
     * there is one.
     */
    private fun loginRedirect() {
        val intent = Intent(this,
            LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Deletes every place row on a separate thread, as Room does not allow this on the main thread
     * by default.
     */
    private fun clearCache() {
        Executors.newSingleThreadExecutor().execute { appDatabase!!.placeDao().deleteAll() }
    }



    /**
     * Handles the place view's menu. Delete asks for confirmation and calls placeTask.deletePlace
     * on OK, but the map is cleared as soon as the dialog appears, whatever the answer. Edit opens
     * AddPlaceActivity with the place only when it is an own place.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.place_delete -> {
                /**--------show a dialog------------*/
                AlertDialog.Builder(this, R.style.AlertDialog)
                    .setMessage("Are you sure you want to delete this place?")
                    .setPositiveButton("OK") { dialog, which -> placeTask!!.deletePlace(place!!) }
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show()
                map!!.clear()
                return true
            }
            R.id.place_edit -> {
                if (isown) {
                    val intent = Intent(this,
                        AddPlaceActivity::class.java)
                    Log.d("AddPlace", "place_details: $place")
                    intent.putExtra("place_details", place)
                    startActivity(intent)
                }
                return true
            }
            else -> return false
        }
    }

    /**
     * A place chosen in a fragment is shown with setDataonMap; any exception is caught and
     * dropped.
     */
    override fun PlaceDataPass(place: Place) {
        try {
            Log.d(TAG, "place data passed from fragment " + place.address)
            setDataonMap(place)
        }
        catch (e : Exception){

        }

    }

    /**
     * Starts a nearby search of the given type around the user. The lat and lon arguments are not
     * read; the position comes from originLocation, or from the engine's last location when that
     * is missing, and with neither a toast is shown and nothing loads. Exceptions, including a
     * null engine, are caught and printed.
     */
    override fun NearbySearchType(type: Type, lat: Double, lon: Double) {
        try {
            val morePlaceTypeFragment = supportFragmentManager.findFragmentByTag(MorePlaceTypeFragment.TAG)
            morePlaceTypeFragment?.let { (it as DialogFragment).dismiss() }
            BottomSheetDownExploreBy()
            ClearMap()
            val fragment = SearchNearbyFragment()
            val args = Bundle()
            args.putSerializable("Type", type)
            if (originLocation == null && locationEngine!!.lastLocation != null) {
                originLocation = locationEngine!!.lastLocation
                args.putDouble("latitude", originLocation!!.latitude)
                args.putDouble("longitude", originLocation!!.longitude)
            } else if (originLocation != null) {
                args.putDouble("latitude", originLocation!!.latitude)
                args.putDouble("longitude", originLocation!!.longitude)
            } else {
                Toast.makeText(applicationContext, "Location not available", Toast.LENGTH_SHORT).show()
                return
            }
            fragment.arguments = args
            loadFragment(fragment, "SearchNearby")
            BottomSheetBehavior(R.id.search_layout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the more place types dialog under MorePlaceTypeFragment.TAG, the tag onBackPressed and
     * NearbySearchType use to dismiss it.
     */
    override fun MoreTypeView(clicked: Boolean) {
        if (clicked) {
            val fragment: DialogFragment = MorePlaceTypeFragment()
            val fm = supportFragmentManager
            val fragmentTransaction = fm.beginTransaction()
            fragment.show(fragmentTransaction, MorePlaceTypeFragment.TAG)
        }
    }

    /**
     * Replaces all markers with one per result that has coordinates, storing each marker's id with
     * the place code for info window clicks, then fits the camera: several markers and the user's
     * position in bounds with 10 by 64 pixel padding, a single marker at zoom 17, none at the
     * user's position.
     */
    override fun SearchNearbyItemList(list: ArrayList<Place>) {
        /**------set marker on map------**/
        if (map != null) {
            map!!.clear()
        }
        placeArrayList = list
        mLocationList!!.clear()
        nearbyplaces!!.clear()
        for (i in placeArrayList.indices) {
            // A result without coordinates gets no marker; its row opens it by place id.
            if (placeArrayList[i].lat.isEmpty()) continue
            // lat and lon are strings parsed here, so a non-empty value that is not a number
            // throws.
            val markerPosition = LatLng(placeArrayList[i].lat.toDouble(), placeArrayList[i].lon.toDouble())
            mLocationList!!.add(markerPosition)
            icon = iconFactory.fromResource(JsonUtils.mapMarker(placeArrayList[i]))
            val marker = map!!.addMarker(
                MarkerOptions()
                    .position(markerPosition)
                    .icon(icon)
                    .snippet(placeArrayList[i].address)
            )
            // Marker ids from the map are the keys, so the info window handler can find the place
            // code of a tapped marker.
            nearbyplaces!![marker.id] = placeArrayList[i].code
        }

        /** move camera to inside the marker and if not show my current location  */
        if (mLocationList!!.size > 1) {
            // Example: three results plus the user's position are all included in one bounds box,
            // so every marker and the user show on screen.
            val builder = LatLngBounds.Builder()
            for (latLng in mLocationList!!) {
                builder.include(latLng)
            }
            builder.include(LatLng(originLocation!!.latitude, originLocation!!.longitude))
            map!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10, 64, 10, 64)) // set camera view accordingly
        } else if (mLocationList!!.size == 1) {
            setCameraPosition(mLocationList!![0], 17.0)
        } else {
            // No result had coordinates, so the camera returns to the user's position;
            // originLocation must be set here and in the bounds case, since both use !!.
            setCameraPosition(LatLng(originLocation!!.latitude, originLocation!!.longitude))
        }
    }

    /**
     * A place chosen from the search list is shown like any other place.
     */
    override fun SearchPlace(place: Place) {
        setDataonMap(place)
    }

    /**
     * Shares a code passed from a fragment, under the same code pattern check as the share button.
     */
    override fun onShareclicked(uCode: String) {
        shareAction(uCode)
    }

    /*
    * control progress bar
    * */
    private fun showProgressMain() {
        // Shows the main progress bar while addressTask works.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }

    private fun hideProgressMain() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }
    /* /**--------Search Nearby fragment communication-------------*/
    */
    override fun ShowListButtonClick(clicked: Boolean) {
        // The show-list button toggles the search sheet between collapsed and expanded; on
        // collapsing the peek height is set to the button's height so the button stays visible.
        if (clicked) {
            if (mBottomSheetSearchNearby!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_EXPANDED
            } else if (mBottomSheetSearchNearby!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_COLLAPSED
                mBottomSheetSearchNearby!!.peekHeight = findViewById<Button>(R.id.showListSearchNearby).height
            }
        }
    }

    /**
     * REQUEST_CHECK_SETTINGS is the request code onActivityResult passes on to the ExploreNearby
     * fragment; TAG marks this class's log lines.
     */
    companion object {
        private const val REQUEST_CHECK_SETTINGS = 2
        private const val TAG = "MainActivity"
    }

}
