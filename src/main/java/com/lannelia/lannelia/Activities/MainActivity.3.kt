package com.lannelia.lannelia.Activities

import android.graphics.Paint
import android.location.Location
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.AppDatabase
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.Tasks.PlaceTask
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback

// This file is an excerpt of the MainActivity class. It holds the bottom sheet setup,
// the place view and navigation handlers, and the bottom navigation menu.
// Members used here but declared in other parts of the class:
//   internal var showNumberLayout: LinearLayout
//   internal var showImageLayout: LinearLayout
//   fun showPopup(v: View)
//   fun BottomSheetDown()
//   fun BottomSheetBehavior(bottmSheetId: Int)
//   fun bottomSheetCallback(bottomSheetBehavior: BottomSheetBehavior<*>)
//   private fun ClearMap()
//   fun MapboxDirections()
//   private fun shareAction(code: String)
//   fun checkLocal()
//   fun checkInternet(): NetworkInfo?
//   private fun loginRedirect()
class MainActivity : AppCompatActivity(), SearchNearbyFragment.SearchNearby, ExploreNearbyFragment.NearbySerchType, OwnPlaceFragment.PlaceDataPass, PopupMenu.OnMenuItemClickListener,NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, PermissionsListener, LocationEngineListener{
    private var mBottomSheetSearchNearby: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorNearbyPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorOwnPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorSavedPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetPlaceView: BottomSheetBehavior<*>? = null
    private var mBottomSheetNavigation: BottomSheetBehavior<*>? = null
    /**
     * The navigation sheet starts hidden and hideable, and gets the shared state callback.
     */
    fun InitBottomSheetNavigation() {
        mBottomSheetNavigation = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_navigation) as NestedScrollView)
        mBottomSheetNavigation!!.isHideable = true
        mBottomSheetNavigation!!.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetCallback(mBottomSheetNavigation!!)

    }

    fun InitBottomSheetExplorePlace() {
        mBottomSheetBehaviorNearbyPlaces = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_place_explore) as LinearLayout)
        mBottomSheetBehaviorNearbyPlaces!!.isHideable = true
        mBottomSheetBehaviorNearbyPlaces!!.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetCallback(mBottomSheetBehaviorNearbyPlaces!!)

    }

    fun InitBottmSheetPlaceview() {
        mBottomSheetPlaceView = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_placeview) as NestedScrollView)
        (findViewById(R.id.tvPvContact) as TextView).paintFlags = (findViewById(R.id.tvPvContact) as TextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        showNumberLayout = findViewById(R.id.placenumber) as LinearLayout
        showImageLayout=findViewById(R.id.placeViewImage) as LinearLayout
        // The number and image rows start hidden.
        showNumberLayout.visibility = View.GONE
        showImageLayout.visibility = View.GONE
        (findViewById(R.id.btPvMore) as Button).setOnClickListener(View.OnClickListener { v ->

            val cm= checkInternet()

                // A null result from checkInternet means no network. Each place-view button then
                // switches Api to local mode and runs checkLocal instead of its online action.
                if (cm != null) {
                    Api.setLocal(false)
                    showPopup(v)

                }else{
                    Api.setLocal(true)
                    checkLocal()
                }

        })
        (findViewById(R.id.btPvDirections) as Button).setOnClickListener {

            val cm= checkInternet()
            Log.d("Saved", "cm: $cm")
            if (cm != null) {
                Api.setLocal(false)
                // Without a location fix, this only starts location updates; the route is drawn on
                // a later tap once an origin exists.
                if(originLocation != null) {
                    directionsClicked = true
                    locationEngine!!.requestLocationUpdates()
                    // Point.fromLngLat takes longitude first, the reverse of LatLng's
                    // latitude/longitude order.
                    destinationPosition = Point.fromLngLat(destinationCoord!!.longitude, destinationCoord!!.latitude)
                    originPosition = Point.fromLngLat(originLocation!!.longitude, originLocation!!.latitude)
                    (findViewById(R.id.tvdistance) as TextView).text = ""
                    (findViewById(R.id.tvduration) as TextView).text = ""
                    MapboxDirections()
                }else{
                    locationEngine!!.requestLocationUpdates()
                }
            }else{
                Api.setLocal(true)
                checkLocal()
            }
        }
        (findViewById(R.id.btPvShare) as Button).setOnClickListener {

            val cm= checkInternet()
            if (cm != null) {
                Api.setLocal(false)
                shareAction(place!!.code)
            }else{
                Api.setLocal(true)
                checkLocal()
            }
        }
        (findViewById(R.id.btPvSave) as Button).setOnClickListener {

            val cm= checkInternet()
            if (cm != null) {
                Api.setLocal(false)
                appDatabase!!.placeDao().getPlace(place!!.code, "saved").observe(this@MainActivity, androidx.lifecycle.Observer { placeTemps ->
                    if (placeTemps.size > 0)
                        type = placeTemps[0].type
                    Log.d("Room", "issaved: $type")
                    issaved = type == "saved"
                    Log.d("Room", "issaved: $issaved")
                })
                if (!issaved) {
                    // An empty token blocks saving with a login prompt.
                    if (token == "")
                        Toast.makeText(applicationContext, "Login or Signup to save other places in your account", Toast.LENGTH_LONG).show()
                    else
                        placeTask!!.saveFavPlace(place)
                    // type is reset after each save or delete so the next tap starts from a fresh
                    // value.
                    type = ""

                } else {
                    placeTask!!.deleteSavedPlace(place!!)
                    Log.d("SavePlaceLocal", "placetask saved Places delete")
                    type = ""

                }
            }else{
                Api.setLocal(true)
                checkLocal()
            }
        }
        inner = findViewById(R.id.placecontainer) as LinearLayout
        // Child positions are only known after layout, so the peek height is set from a global
        // layout listener, not directly.
        inner!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // The collapsed sheet shows children 0 to 5 of the place container, since its peek
                // height ends at the top of child 6. The container needs at least seven children,
                // or getChildAt returns null here. The listener removes itself after the first
                // layout, so later layout passes keep this height.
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
        // With collapsing not skipped, a downward drag stops at the peek height before the sheet
        // can hide.
        mBottomSheetPlaceView!!.isSkipCollapsed = false
        mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_HIDDEN
        mBottomSheetPlaceView!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mBottomSheetPlaceView!!.isHideable = true
                    // When directions were requested, hiding the place view hands over to the
                    // navigation sheet. The flag is cleared so a later plain hide does not reopen
                    // navigation.
                    if (directionsClicked) {
                        BottomSheetDown()
                        BottomSheetBehavior(R.id.bottom_sheet_navigation)
                        directionsClicked = false
                    }
                }

                // The my-location button shrinks to zero while the sheet is dragged and returns to
                // full size when the sheet collapses. Other states leave its scale unchanged.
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
            // Returning true marks the item as selected even when the login snackbar was shown
            // instead.
            true
        }
    }
    /**
     * Hides every sheet except search-nearby, then opens search-nearby half expanded, but only if
     * it was hidden. All six behaviors must already be initialized, or the non-null assertions
     * throw.
     */
    fun BottomSheetDownExploreBy() {
        if (mBottomSheetBehaviorNearbyPlaces!!.state != BottomSheetBehavior.STATE_HIDDEN) {
            // isHideable is set first because a sheet that isn't hideable refuses STATE_HIDDEN.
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
            // peekHeight is in pixels, not dp.
            mBottomSheetSearchNearby!!.peekHeight = 200
        }

    }
    private var originLocation: Location? = null
    private var destinationPosition: Point? = null
    private var originPosition: Point? = null
    private var destinationCoord: LatLng? = null

    private var appDatabase: AppDatabase? = null
    private var placeTask: PlaceTask? = null
    private var issaved = false
    private var token: String? = null
    private var longitude: Double = 0.toDouble()
    private var place: Place? = null
    private var type: String? = null
    private var locationEngine: LocationEngine? = null
    private var directionsClicked = false
    private var inner: LinearLayout? = null
}
