package com.lannelia.lannelia.Activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.amulyakhare.textdrawable.TextDrawable
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.MorePlaceTypeFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SavedPlacesFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.Tasks.LocationTask
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.infideap.drawerbehavior.AdvanceDrawerLayout
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.plugins.locationlayer.LocationLayerPlugin
import com.mapbox.services.android.navigation.ui.v5.route.NavigationMapRoute
import com.mapbox.services.android.navigation.v5.navigation.NavigationRoute
import java.util.HashMap
import java.util.Locale

class MainActivity : AppCompatActivity(),
    SearchNearbyFragment.SearchNearby,
    ExploreNearbyFragment.NearbySerchType,
    OwnPlaceFragment.PlaceDataPass, PopupMenu.OnMenuItemClickListener,
    NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, PermissionsListener,
    LocationEngineListener{

    private var mapView: MapView? = null
    private var map: MapboxMap? = null

    private var mBottomSheetSearchNearby: BottomSheetBehavior<*>? = null
    private var mBottomSheetNavigation: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorNearbyPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetPlaceView: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorOwnPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorSavedPlaces: BottomSheetBehavior<*>? = null
    private var name: TextView? = null
    private var email: TextView? = null
    private var startDate:Long =0
    private var backpress:Int = 0
    private var nearbyplaces:HashMap<Long, String>? = null
    private var place: Place? = null
    private var currentLocation: LocationTask? = null
    private var navigationMapRoute: NavigationMapRoute? = null
    private var permissionsManager: PermissionsManager? = null

    private var prefs: SharedPreferences? = null
    private var TOKEN = "token"
    private var locationEngine: LocationEngine?=null
    private var locationPlugin: LocationLayerPlugin?=null
    private var navroute: NavigationRoute.Builder?=null


    /**
     * Returns null when no network is active, and callers must also check whether a returned
     * network is connected.
     */
    fun checkInternet():NetworkInfo?{

        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return connectivityManager.activeNetworkInfo
    }

    /**
     * Precedence is the open drawer, then the navigation sheet, then the place-view chain, and
     * otherwise a full reset. The bottom navigation is shown again on every press, whichever
     * branch runs.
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
            // Cancels any pending route request and erases the drawn route along with the sheets,
            // so no late route result lands on the cleared map.
            BottomSheetDown()
            navroute?.build()?.cancelCall()
            navigationMapRoute?.removeRoute()
            BottomSheetBehavior(R.id.home)
        }
        else if(mBottomSheetBehaviorSavedPlaces!!.state == BottomSheetBehavior.STATE_HIDDEN && mBottomSheetBehaviorNearbyPlaces!!.state == BottomSheetBehavior.STATE_HIDDEN && mBottomSheetBehaviorOwnPlaces!!.state == BottomSheetBehavior.STATE_HIDDEN && mBottomSheetPlaceView!!.state != BottomSheetBehavior.STATE_COLLAPSED){

            // Reached only when the saved, nearby and own-place sheets are hidden and the place
            // view is not collapsed. Each press undoes one layer: the expanded place view, then
            // the expanded search sheet, then the visible search sheet, and only then the exit
            // timer.
            if(mBottomSheetPlaceView!!.state == BottomSheetBehavior.STATE_EXPANDED){
                mBottomSheetPlaceView!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            else if (mBottomSheetSearchNearby!!.state == BottomSheetBehavior.STATE_EXPANDED){
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_COLLAPSED
            }else if (mBottomSheetSearchNearby!!.state != BottomSheetBehavior.STATE_HIDDEN){
                ClearMap()
                nearbyplaces!!.clear()
                // A bottom sheet that is not hideable will not move to STATE_HIDDEN, so hideable
                // is set first.
                mBottomSheetSearchNearby!!.isHideable = true
                mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_HIDDEN
            }
            else{
                // Second back press within two seconds exits the app
                if(backpress == 0){
                    startDate = System.currentTimeMillis()
                    backpress++
                    Toast.makeText(applicationContext,
                        getString(R.string.press_again_exit),Toast.LENGTH_SHORT).show()
                }else{
                    if(backpress > 0){
                        val timeNow = System.currentTimeMillis()
                        // Integer division truncates, so only a gap under 2000 ms exits: 1999 ms
                        // gives 1 and exits, 2000 ms gives 2 and does not.
                        if ((timeNow - startDate)/1000 < 2){
                            super.onBackPressed()
                            // finishAffinity also finishes the activities below this one in the
                            // task, so the app closes instead of returning to an earlier screen.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                                finishAffinity();
                            }
                        }else
                        {
                            // A late second press only resets the counter, with no toast and no
                            // new start time, so the next press begins a fresh two-press cycle.
                            backpress = 0
                        }
                    }
                }
            }
        }else
        {
            // Some sheet is still open here, or the place view is collapsed. Map, nearby results,
            // intent payload and the distance and duration labels are all reset together.
            BottomSheetDown()
            ClearMap()
            nearbyplaces!!.clear()
            clearIntentData()
            findViewById<TextView>(R.id.tvdistance).text = ""
            findViewById<TextView>(R.id.tvduration).text = ""
        }

    }
    /**
     * This mutates the activity's current intent, and restartActivity reuses that same intent, so
     * cleared data is not carried into a restarted instance.
     */
    private fun clearIntentData(){
        this.intent.data = null
        this.intent.removeExtra("place_details")
        this.intent.removeExtra("result")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * updateConfiguration changes this Resources instance only. The restart re-inflates the views
     * so the new strings appear.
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
     * The new instance is started with the current intent, including any extras still on it.
     */
    private fun restartActivity(){
        val intent = intent
        finish()
        startActivity(intent)
    }

    /**
     * The drawer closes after every item, including logout, whose confirmation dialog is handled
     * separately. Returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.homework -> {

                val intent = Intent(this, AddHomeWorkActivity::class.java)
                // With CLEAR_TOP, an existing instance in the back stack is reused and the
                // activities above it are finished, instead of stacking a second copy.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CHECK_SETTINGS){
            // The fragment tagged "ExploreNearby" must be attached here, or the !! throws.
            val pref:Fragment = supportFragmentManager.findFragmentByTag("ExploreNearby")!!
            pref.onActivityResult(requestCode,resultCode,data)
        }else
        {
            // Codes 69 and 23 both return a serialized Place under "result". A successful result
            // needs non-null data and an initialised currentLocation.
            if (requestCode == 69 || requestCode == 23 ) {
                if (resultCode == RESULT_OK) {
                    val place = data!!.getSerializableExtra("result")
                    this.place = place as Place
                    Log.d("onactivityresult",this.place!!.code)
                    currentLocation!!.getAddressByGeoCode(this.place!!.code)
                }
            }else{
                // A successful result for code 44 reloads the own-place list.
                if(requestCode == 44 &&  resultCode == Activity.RESULT_OK){
                    Log.d("onactivityresult", "from add place")
                    loadFragment(OwnPlaceFragment(), "OwnPlace")

                }
            }
        }


    }
    /**
     * Every result goes to the Mapbox permissions manager first. Code 1, when granted, is also
     * forwarded to the ExploreNearby fragment, and location is enabled only if the map is already
     * ready.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("perssion check", "mapbox location going to permissionmanager")
        if (requestCode == 1){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Log.d("perssion check", "location task got permission")
                val pref: Fragment = supportFragmentManager.findFragmentByTag("ExploreNearby")!!
                pref.onRequestPermissionsResult(requestCode, permissions, grantResults)
                if(map != null){
                    enableLocation()
                }
            }

        }

    }
    override fun onExplanationNeeded(permissionsToExplain: MutableList<String>) {
        Log.d("perssion check", "mapbox location needs explanation")
    }

    override fun onPermissionResult(granted: Boolean) {
        if (granted) {
            enableLocation();
        }
    }

    /**
     * Each MapView lifecycle call must mirror the activity's, and the location engine only
     * delivers updates between onStart and onStop.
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

    override fun onDestroy() {
        mapView!!.onDestroy()
        if (locationEngine != null) {
            locationEngine!!.deactivate()
        }
        super.onDestroy()

    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView!!.onLowMemory()
    }

    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
        // The keyboard overlays the layout instead of resizing or panning the map.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        Log.d(TAG,"onResume Called")
        // The token is re-read on every resume, so a login or logout made in another activity
        // shows up on return. An empty token forces Api.isauth to false, while a non-empty token
        // leaves it unchanged.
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
        // Takes the first character of the name label, so that text must be non-empty. When signed
        // out, "Guest User" ensures that.
        val drawable = TextDrawable.builder().beginConfig().textColor(resources.getColor(R.color.avatar_blue)).bold().toUpperCase().endConfig().buildRound(name!!.text[0].toString().toUpperCase(),resources.getColor(R.color.white))
        imageViewUser!!.setImageDrawable(drawable)

        // The intent's place data is only handled once the map exists.
        if(map!=null){
            IntentDataCheck()
        }
        // Both list fragments are loaded again on every resume under fixed tags.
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


    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView!!.onSaveInstanceState(outState)
    }

    companion object {
        private val TAG = ""

        private val REQUEST_CHECK_SETTINGS = 0

    }
}
