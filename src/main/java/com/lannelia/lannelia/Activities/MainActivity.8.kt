package com.lannelia.lannelia.Activities

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.lannelia.lannelia.Fragments.AppPurchaseFragment
import com.lannelia.lannelia.Fragments.BookmarksFragment
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.MorePlaceTypeFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.ProfileFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.Models.RequestQueueSingleton
import com.lannelia.lannelia.Models.Type
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.AppDatabase
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.Tasks.JsonUtils
import com.lannelia.lannelia.Tasks.PlaceTask
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import java.io.Serializable
import java.util.concurrent.Executors

class MainActivity : AppCompatActivity(), SearchNearbyFragment.SearchNearby,
    ExploreNearbyFragment.NearbySerchType, OwnPlaceFragment.PlaceDataPass, PopupMenu.OnMenuItemClickListener,
    NavigationView.OnNavigationItemSelectedListener,
    OnMapReadyCallback, PermissionsListener, LocationEngineListener {

    companion object {
        private val TAG = "MainActivity"
    }

    /**-------vriables-----**/
    private var map: MapboxMap? = null
    private var originLocation: Location? = null
    private var locationEngine: LocationEngine? = null
    private var placeTask: PlaceTask? = null
    private var place: Place? = null
    private var mLocationList: ArrayList<LatLng>? = null
    private var mBottomSheetSearchNearby: BottomSheetBehavior<*>? = null
    private var isown = false
    private var latitude = 0.0
    private var longitude = 0.0
    private var token: String? = null
    private var prefs: SharedPreferences? = null
    /**
     * Marker id to place code. It is refilled on every nearby search.
     */
    private var nearbyplaces: HashMap<Long, String>? = null
    private var appDatabase: AppDatabase? = null
    internal lateinit var icon: Icon
    /**
     * These are SharedPreferences keys for the logged-in user, and logout removes each one.
     */
    private var USER_ID = "user_id"
    private var TOKEN = "token"
    private var EMAIL = "email"
    private var NAME = "name"
    private var POINTS = "points"
    private var PHONE = "phone"

    private fun logout() {
        val prefsEditor = prefs!!.edit()
        prefsEditor.remove(TOKEN)
        prefsEditor.remove(NAME)
        prefsEditor.remove(USER_ID)
        prefsEditor.remove(EMAIL)
        prefsEditor.remove(PHONE)
        prefsEditor.remove(POINTS)

        // The write is synchronous, so the cleared keys are on disk before the app moves to
        // SplashActivity.
        prefsEditor.commit()
        clearCache()
        val mRequestQueue = RequestQueueSingleton.getInstance(applicationContext).requestQueue
        val stringRequest: StringRequest = object : StringRequest(Method.DELETE, Api.getLogouturl(), Response.Listener { s ->
            val intent = Intent(this,
                SplashActivity::class.java)
            // These flags make SplashActivity the only activity left in the task, so Back cannot
            // return to this screen after logout. The success and error paths both end here, so
            // the local logout completes whatever the server answers.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }, Response.ErrorListener { e ->
            JsonUtils.handleResponse(e, applicationContext)
            val intent = Intent(this,
                SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // Finishing here is covered anyway by FLAG_ACTIVITY_CLEAR_TASK, which already removes
            // this activity from the task.
            finish()
            startActivity(intent)
        }) {
            override fun getHeaders(): Map<String, String> {
                val token = HashMap<String, String>()
                // This reads the token field, not the preferences, so removing the token from
                // prefs above does not drop it from this request. An empty token sends no
                // Authorization header.
                if (this@MainActivity.token != "") token["Authorization"] = "bearer " + this@MainActivity.token!!
                return token
            }
        }
        mRequestQueue.add(stringRequest)
    }

    private fun loginRedirect() {
        val intent = Intent(this,
            LoginActivity::class.java)
        // If LoginActivity is already in the back stack, the activities above it are finished, so
        // no second copy is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun clearCache() {
        // Room rejects queries on the main thread, so the delete runs on its own background
        // thread. It can still be running when SplashActivity starts.
        Executors.newSingleThreadExecutor().execute { appDatabase!!.placeDao().deleteAll() }
    }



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
                // Editing opens only for the user's own place. The click is still reported as
                // handled either way.
                if (isown) {
                    val intent = Intent(this,
                        AddPlaceActivity::class.java)
                    Log.d("AddPlace", "place_details: $place")
                    // The cast picks the Serializable overload of putExtra. A Place that is not
                    // Serializable throws ClassCastException here.
                    intent.putExtra("place_details", place as Serializable?)
                    startActivity(intent)
                }
                return true
            }
            else -> return false
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.logout -> {
                try {
                    AlertDialog.Builder(this, R.style.AlertDialog)
                        .setMessage("Are you sure you want to logout?")
                        .setCancelable(false)
                        .setPositiveButton("Logout") { dialog: DialogInterface?, which: Int -> logout() }
                        .setNegativeButton("Cancel") { di: DialogInterface?, i: Int -> }
                        .create()
                        .show()
                } catch (e: Exception) {
                    Log.d("ICall", "exeption:$e")
                }
                return true
            }
            R.id.get_point -> {
                try {
                    val intent = Intent(this,
                        Kland::class.java)
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.d("ICall", "exeption:$e")
                }
                return true
            }
            R.id.bookmarks -> {
                try {
                    val fragment = BookmarksFragment()
                    loadFragment(fragment, fragment.TAG)
                    BottomSheetDownExploreBy()
                } catch (e: Exception) {
                    Log.d("ICall", "exeption:$e")
                }
                return true
            }
            R.id.terms_conditions -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms-conditions"))
                startActivity(intent)
                return true
            }
            R.id.profile -> {
                try {
                    val fragment = ProfileFragment()
                    loadFragment(fragment, fragment.TAG)
                    BottomSheetDownExploreBy()
                } catch (e: Exception) {
                    Log.d("ICall", "exeption:$e")
                }
                return true
            }
            R.id.buy -> {
                try {
                    run {
                            val fragment = AppPurchaseFragment()
                             loadFragment(fragment, "AppPurchase")
                        }
                } catch (e: Exception) {
                    Log.d("Profile", "exeption:$e")
                }
                return true
            }
            R.id.showCaseView -> {
                try {
                    bNavHome()
                    // Handler() binds to the main looper here. The showcase starts 500 ms after
                    // bNavHome, and the nav view is hidden at that moment.
                    var tmHandler = Handler()
                    tmHandler.postDelayed(Runnable {
                        binding.navView.visibility = View.GONE
                        setupShowcase()
                    }, 500)


                } catch (e: Exception) {
                    Log.d("showCaseView", "exeption:$e")
                }
                return true
            }
        }
        return false
    }

    override fun PlaceDataPass(place: Place) {
        try {
            Log.d(TAG, "place data passed from fragment " + place.address)
            setDataonMap(place)
        }
        catch (e : Exception){

        }

    }

    override fun NearbySearchType(t: Type, lat: Double, lon: Double) {
        try {
            // findFragmentByTag gives null when the type dialog is not showing, so dismiss only
            // runs while it is open.
            val morePlaceTypeFragment = supportFragmentManager.findFragmentByTag(MorePlaceTypeFragment.TAG)
            morePlaceTypeFragment?.let { (it as DialogFragment).dismiss() }
            BottomSheetDownExploreBy()
            ClearMap()
            val fragment = SearchNearbyFragment()
            val args = Bundle()
            args.putSerializable("Type", t)
            // The cached originLocation is used first. If it is missing, the engine's last fix is
            // used and cached. With neither, the method returns without loading the fragment,
            // after the map has already been cleared.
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
            BottomSheetBehavior(R.id.BSSearchNearby)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun MoreTypeView(clicked: Boolean) {
        if (clicked) {
            val fragment: DialogFragment = MorePlaceTypeFragment()
            val fm = supportFragmentManager
            val fragmentTransaction = fm.beginTransaction()
            fragment.show(fragmentTransaction, MorePlaceTypeFragment.TAG)
        }
    }

    override fun SearchNearbyItemList(list: ArrayList<Place>) {
        /**------set marker on map------**/
        if (map != null) {
            // Old markers and lookups are dropped first, so the map only shows the latest result
            // list.
            map!!.clear()
        }
        placeArrayList = list
        mLocationList!!.clear()
        nearbyplaces!!.clear()
        for (i in placeArrayList.indices) {
            val currentLocation = LatLng(placeArrayList[i].lat.toDouble(), placeArrayList[i].lon.toDouble())
            mLocationList!!.add(currentLocation)
            icon = iconFactory.fromResource(JsonUtils.mapMarker(placeArrayList[i]))
            val marker = map!!.addMarker(
                MarkerOptions()
                    .position(currentLocation)
                    .icon(icon)
                    .snippet(placeArrayList[i].address)
            )
            // The marker id maps to the place code for every marker drawn in this pass.
            nearbyplaces!![marker.id] = placeArrayList[i].code
        }

        /** move camera to inside the marker and if not show my current location  */
        if (mLocationList!!.size > 1) {
            val builder = LatLngBounds.Builder()
            for (latLng in mLocationList!!) {
                builder.include(latLng)
            }
            builder.include(LatLng(originLocation!!.latitude, originLocation!!.longitude))
            map!!.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10, 64, 10, 64)) // set camera view accordingly
        } else if (mLocationList!!.size == 1) {
            setCameraPosition(mLocationList!![0], 17.0)
        } else {
            setCameraPosition(LatLng(originLocation!!.latitude, originLocation!!.longitude))
        }
    }

    override fun SearchPlace(p: Place) {
        setDataonMap(p)
    }

    override fun onShareclicked(uCode: String) {
        shareAction(uCode)
    }

    /*
    * control progress bar
    * */
    private fun showProgressMain() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
    }

    private fun hideProgressMain() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
    }
    /* /**--------Search Nearby fragment communication-------------*/
    */
    override fun ShowListButtonClick(clicked: Boolean) {
        if (clicked) {
            // This toggles only between collapsed and expanded. Dragging, settling and hidden
            // states are left untouched.
            if (mBottomSheetSearchNearby!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_EXPANDED
            } else if (mBottomSheetSearchNearby!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_COLLAPSED
                // On collapse, the peek height becomes the button's height, so only the show-list
                // button stays visible.
                mBottomSheetSearchNearby!!.peekHeight = findViewById<Button>(R.id.showListSearchNearby).height
            }
        }
    }

}
