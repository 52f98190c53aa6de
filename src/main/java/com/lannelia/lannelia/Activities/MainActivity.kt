package com.lannelia.lannelia.Activities

import android.graphics.Color
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import android.content.SharedPreferences
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.android.volley.RequestQueue
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SavedPlacesFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.Models.CustomDialog
import com.lannelia.lannelia.Models.RequestQueueSingleton
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.AppDatabase
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.Tasks.LocationTask
import com.lannelia.lannelia.Tasks.LocationTaskListener
import com.lannelia.lannelia.Tasks.PlaceTask
import com.lannelia.lannelia.Tasks.PlaceTaskListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.infideap.drawerbehavior.AdvanceDrawerLayout
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.api.directions.v5.models.DirectionsRoute
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Telemetry
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute
import com.onesignal.OneSignal
import java.util.concurrent.Executors

/**
 * MapBox Map activity that shows a map and marks user location, search nearby places with a search bar.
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
    private var mapView: MapView? = null

    private var mypopupWindow: PopupWindow? = null

    //Bottom sheet related variables
    private var mBottomSheetSearchNearby: BottomSheetBehavior<*>? = null
    private var mBottomSheetNavigation: BottomSheetBehavior<*>? = null
    private var mBottomSheetPlaceView: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorNearbyPlaces: BottomSheetBehavior<*>? = null

    //Current place variables
    private var place: Place? = null
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    //Marker variables
    internal lateinit var iconFactory: IconFactory
    internal lateinit var icon: Icon
    private var destinationMarker: Marker? = null

    //preferences, app status variables
    private var prefs: SharedPreferences? = null
    private var token: String? = null
    /**
     * Counts back presses.
     */
    internal var backpress: Int = 0   // counting the number of backpress

    //search related variable
    private var mLocationList: ArrayList<LatLng>? = null

    //Current Location related variables
    private var feature_collection: FeatureCollection? = null


    //placeTask and locationTask variables
    private var locationTask: LocationTask?=null
    private var currentLocation: LocationTask? = null
    private var placeTask: PlaceTask? = null

    //database related variables
    private var appDatabase: AppDatabase? = null
    private var placeList: List<Place>? = null

    internal lateinit var placeArrayList: ArrayList<Place>

    private var lat: Double? = null
    private var lon: Double? = null

    //Navigation Map variables
    private var currentRoute: DirectionsRoute? = null
    private var navigationMapRoute: NavigationMapRoute? = null
    private var destinationCoord: LatLng? = null
    internal var navroute: NavigationRoute.Builder? = null
    private var destinationPosition: Point? = null
    private var originLocation: Location? = null
    private var originPosition: Point? = null
    private  var directionsClicked:Boolean = false

    //User profile related Variable
    private var newFragment: CustomDialog? = null
    private var issaved: Boolean = false
    private var isown: Boolean = false
    private var nearbyplaces: HashMap<Long,String>?=null
    lateinit var imageViewUser : ImageView
    private var name: TextView? = null
    private var email: TextView? = null

    // Empty fragment related variables
    internal lateinit var showImageLayout : LinearLayout
    internal lateinit var showNumberLayout : LinearLayout

    //Location variable
    private var locationEngine: LocationEngine? = null
    private var locationPlugin: LocationLayerPlugin? = null

    private var inner: LinearLayout? = null
    private var mBottomSheetBehaviorOwnPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorSavedPlaces: BottomSheetBehavior<*>? = null
    private var type: String? = null
    private var permissionsManager: PermissionsManager? = null

    protected var USER_ID = "user_id"
    protected var TOKEN = "token"
    protected var EMAIL = "email"
    protected var NAME = "name"
    protected var POINTS = "points"
    protected var PHONE = "phone"

    //Alert Dialogue and time variables
    internal val items = arrayOf<CharSequence>("Lannelia Directions(Beta)" , "Mapbox Directions")
    /**
     * Index 1 selects "Mapbox Directions" in items as the default choice.
     */
    private var selected_item :Int? = 1

    internal var startDate:Long = 0



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initializing Mapbox with Access token
        Mapbox.getInstance(applicationContext, getString(R.string.mapbox_access_token))
        // Disable Telementry
        mapView = findViewById(R.id.mapview) as MapView
        Telemetry.disableOnUserRequest()
        mapView!!.setStyleUrl(this.getString(R.string.map_view_styleUrl))


        // The map view must receive the saved state so it can restore itself. getMapAsync later
        // calls onMapReady on this activity.
        mapView!!.onCreate(savedInstanceState)
        mapView!!.getMapAsync(this)

        //setup SQLite database instant
        directionsClicked = false

        appDatabase = AppDatabase.getInstance(this)

        // Keeps the app bar drawn above the map view, which shares its parent layout.
        findViewById<AppBarLayout>(R.id.appBarLayout).bringToFront()
        // Sets a Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(findViewById(R.id.toolbar1) as Toolbar)

        // Initialize user token
        prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // A missing token is read as an empty string rather than null.
        token = prefs!!.getString(TOKEN, "")


        val email = prefs!!.getString(Api.EMAIL, "")!!
        OneSignal.setEmail(email)

        // Creates an instance of LocationTask to determine user location
        locationTask = LocationTask(this, object : LocationTaskListener {
            override fun reversedAddress(address: Place) {
                val locationName = "${address.address},${address.area},${address.city}"
                Log.d("Location","" + locationName)
                Log.d("Location","${address.lat} ${address.lon}")
                val editText = findViewById(R.id.editText) as EditText
                editText.setText(locationName)
            }

            override fun OnLocationChanged(location: Location) {
                latitude = location.latitude
                longitude = location.longitude

                locationTask?.getAddress(location.latitude, location.longitude)

            }
        })

        // Starts location updates. The callbacks above write into the search box, which exists
        // once setContentView has run.
        locationTask!!.displayLocation()

        setPopUpWindow()

        val fab_layout = findViewById<FloatingActionButton>(R.id.layerButton)
        fab_layout.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                // The popup is shifted 153 px left of the layer button so it opens beside the
                // button instead of running off the right edge; there is no vertical offset.
                mypopupWindow!!.showAsDropDown(v, -153, 0)
            }
        })




        //initialize views/ edit text
        init()

        // Navigation Drawer Toggle Button
        val drawer  =findViewById<AdvanceDrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this, drawer, findViewById<Toolbar>(R.id.toolbar1), R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        findViewById<Toolbar>(R.id.toolbar1).setNavigationIcon(R.drawable.ic_nav_drawer)
        // Navigation Drawer Toggle End

        this.hideSystemUI()

        drawer.useCustomBehavior(Gravity.START)
        // When the drawer opens, the content view shrinks to 90% of its size and is raised by 20
        // to show behind the drawer.
        drawer.setViewScale(Gravity.START, 0.9f)
        drawer.setViewElevation(Gravity.START, 20f)
        // 8388611 is the numeric value of Gravity.START, so the corner radius applies to the same
        // start-side drawer as the scale and elevation calls above.
        drawer.setRadius(8388611, 25f)

        val navigationView = findViewById<NavigationView >(R.id.nav_view)
        navigationView.setNavigationItemSelectedListener(this)

        // The keyboard opened from the search box should not resize or shift the map and bottom
        // sheets underneath it.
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
        InitBottomSheetNearbyPlaces()

        // Explore Nearby is the first fragment shown when the activity opens.
        loadFragment(ExploreNearbyFragment(),"ExploreNearby")

        val headerView = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val lang_switch = headerView!!.findViewById<Switch>(R.id.switchLang)

        // The initial state is set before the listener is attached, so opening the activity does
        // not trigger setLocale.
        if(resources.configuration.locale.language == "bn"){
            lang_switch.isChecked = true
        }
        else{
            lang_switch.isChecked = false
        }
        lang_switch.setOnCheckedChangeListener { compoundButton, b ->
            if (b)
            {
                // Setting the switch to the value it already has does not fire the listener again,
                // so this cannot loop.
                lang_switch.isChecked = true
                setLocale("bn")

            }
            else
            {
                lang_switch.isChecked = false
                setLocale("en")
            }
        }

        queue = RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue()

        // This task feeds the place view. Reverse-geocode and geocode results both replace `place`
        // and are drawn on the map. A failure clears the map, stops the progress indicator and
        // shows the error text.
        currentLocation =  LocationTask(this, object : LocationTaskListener {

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

            override fun onreverseFailed(errormsg: String) {
                ClearMap()
                hideProgressMain()
                Toast.makeText(applicationContext, errormsg, Toast.LENGTH_SHORT).show()
            }
        })



        placeTask = PlaceTask(this, object : PlaceTaskListener{
            override fun OnSavedPlace(success: Boolean) {
                if (success)
                {
                    Toast.makeText(applicationContext, "Place Saved", Toast.LENGTH_SHORT).show()
                    findViewById<Button>(R.id.btPvSave).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.saved, 0, 0)
                    // Reloading the saved-places list makes the new entry show up. The button icon
                    // switches to the saved state.
                    loadFragment(SavedPlacesFragment() , "PlaceSaved")
                }
            }

            override fun OnDeleteSavedPlace(success: Boolean) {
                if (success){
                    Toast.makeText(applicationContext, "Place Deleted from Favorites", Toast.LENGTH_SHORT).show()
                    // The button icon goes back to the unsaved state and the saved list is
                    // reloaded without this place.
                    findViewById<Button>(R.id.btPvSave).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.unsaved, 0, 0)
                    loadFragment(SavedPlacesFragment(),"PlaceSaved")
                }
            }

            override fun OnDeletePlace(success: Boolean,place:Place) {
                if (success){
                    Toast.makeText(applicationContext, "Place Deleted", Toast.LENGTH_SHORT).show()
                    BottomSheetDown()
                    // Room rejects queries on the main thread by default, so the local rows are
                    // removed on a background thread. Both the "own" and the "saved" rows for this
                    // code are deleted, so the place disappears from both lists.
                    val executor = Executors.newSingleThreadExecutor()
                    executor.execute {
                        appDatabase!!.placeDao().delete(place.code,"own")
                        appDatabase!!.placeDao().delete(place.code,"saved")
                    }
                    Log.d("SavePlaceLocal","placetask own Places delete")
                    // The own-places list is reloaded after the delete has been handed to the
                    // background thread.
                    loadFragment(OwnPlaceFragment(),"OwnPlace")
                }
            }
        })

    }


    private fun hideSystemUI() {
        // The app's own dimension is the fallback. getIdentifier returns 0 when the platform has
        // no "status_bar_height" resource, and then the fallback is kept.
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
        val editText = findViewById(R.id.editText) as EditText
        editText.setOnClickListener { view -> onEditTextClick(this, view) }

        // Holds nearby places keyed by a Long. It starts empty on every init call.
        nearbyplaces = HashMap<Long,String>()
        // Create an Icon object for the marker to use
        iconFactory = IconFactory.getInstance(this)
        // One marker icon is built from the logo and reused for every marker instead of being
        // decoded for each one.
        icon = iconFactory.fromResource(R.drawable.bkoi_logo)

        mLocationList = ArrayList()
    }

    companion object {
        private const val REQUEST_CHECK_SETTINGS = 2
        private const val TAG = "MainActivity"
    }

}
