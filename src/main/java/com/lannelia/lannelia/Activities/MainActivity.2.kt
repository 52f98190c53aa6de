package com.lannelia.lannelia.Activities

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.Tasks.JsonUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

class MainActivity: AppCompatActivity(), SearchNearbyFragment.SearchNearby, ExploreNearbyFragment.NearbySerchType, OwnPlaceFragment.PlaceDataPass, PopupMenu.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, PermissionsListener, LocationEngineListener {

    private var mapView: MapView? = null
    private var map: MapboxMap? = null
    private var queue: RequestQueue? = null
    private var place: Place? = null
    private var token: String? = null
    private var mypopupWindow: PopupWindow? = null
    private var lat: Double? = null
    private var lon: Double? = null
    private var mBottomSheetBehaviorOwnPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetBehaviorSavedPlaces: BottomSheetBehavior<*>? = null
    private var mBottomSheetSearchNearby: BottomSheetBehavior<*>? = null

    private fun onSearchClick(view: View) {
        try {
            BottomSheetDown()
            ClearMap()
            findViewById<BottomNavigationView>(R.id.bottom_navigation).visibility = View.VISIBLE

            // The search text is cleared before the search screen opens, so returning shows an
            // empty box.
            findViewById<EditText>(R.id.editText).setText("")

            val ii = Intent(this, SearchPlaceActivity::class.java)
            ii.putExtra("StartedFromMainActivity", "yes")
            ii.putExtra("getlat", lat)
            ii.putExtra("getlon", lon)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, findViewById<EditText>(R.id.editText), "autocomplete")
            // The result comes back through onActivityResult under request code 69. The shared
            // element animation only runs if the started activity gives a view the same
            // "autocomplete" transition name.
            startActivityForResult(ii, 69, options.toBundle())
        } catch (e: Exception) {
            Log.d(TAG, e.toString())
        }
    }

    public fun generatelist(nameOrCode: String) {
        // Cancelling every request tagged "search" before queueing a new one means only the latest
        // query's response reaches the map. An empty name still cancels pending searches, then
        // sends nothing.
        queue!!.cancelAll("search")
        if (nameOrCode.isNotEmpty()) {
            val url = Api.getplaceurl + nameOrCode

            val VolleyResponseListener = Response.Listener<String> { response ->
                try {
                    val jsonObject = JSONObject(response)
                    val place = JsonUtils.getPlace(jsonObject)

                    setDataonMap(place)

                } catch (e: JSONException) {
                    // When the body does not parse as a place, it is read again as an error of the
                    // form {"places": {"Message": ...}} so the server's message can be shown. If
                    // that shape is absent too, only the stack trace is printed.
                    try {
                        val j: JSONObject = JSONObject(response)
                        val err = j.getJSONObject("places")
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
            val request = object : StringRequest(Request.Method.GET, url, VolleyResponseListener, VolleyErrorListener) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers = HashMap<String, String>()
                    // The Authorization header is left out when the token is the empty string.
                    if (token != "")
                        headers["Authorization"] = "bearer ${token!!}"
                    return headers

                }

                override fun getParams(): Map<String, String> {
                    return HashMap()
                }
            }
            // This tag must match the one passed to cancelAll above, or older searches are no
            // longer cancelled.
            request.tag = "search"
            queue!!.add(request)
        }
    }

    fun showPopup(v: View) {
        val popup = PopupMenu(this, v)
        val inflater: MenuInflater = popup.menuInflater
        popup.setOnMenuItemClickListener(this)
        inflater.inflate(R.menu.placemenu, popup.menu)
        popup.show()
    }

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

        // The first row starts highlighted. Each click handler below highlights its own row,
        // resets the other three, and switches the map style.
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
            mapView!!.setStyleUrl(getString(R.string.map_view_styleUrl))
            // The layer is removed before its source because the map will not remove a source that
            // a layer still uses.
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

        // The width is 300 pixels and the height follows the content. Passing true makes the
        // window focusable. The window is only built here and is not shown.
        mypopupWindow = PopupWindow(customView, 300, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }

    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)

        // The dialog cannot be dismissed with back or an outside tap, so one of the two buttons
        // must be chosen.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes") { dialog, id -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                .setNegativeButton("No") { dialog, id -> dialog.cancel() }
        val alert: AlertDialog = builder.create()
        alert.show()
    }

    public fun loadFragment(fragment: Fragment,fragmentName:String) {


        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // The fragment name chooses the container and also becomes the tag, so findFragmentByTag
        // can look it up. An unknown name commits an empty transaction that replaces nothing.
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

     fun InitBottomSheetOwnPlaces() {

        mBottomSheetBehaviorOwnPlaces = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_Own_Places))
        // Hideable must be true before STATE_HIDDEN is set, or the sheet ignores the hidden state
        // and stays visible at start.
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

    public fun InitBottomSheetNearbyPlaces() {

        mBottomSheetSearchNearby = BottomSheetBehavior.from(findViewById<LinearLayout>(R.id.bottom_sheet_place_search_nearby))
        mBottomSheetSearchNearby!!.isHideable = true
        mBottomSheetSearchNearby!!.state = BottomSheetBehavior.STATE_HIDDEN

        bottomSheetCallback(mBottomSheetSearchNearby!!)
        // setBottomSheetCallback keeps a single callback, so any callback set earlier through this
        // same method on this sheet is replaced by this one.
        mBottomSheetSearchNearby!!.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Back in the hidden state, hideable is restored so that later code can
                        // hide the sheet again.
                        mBottomSheetSearchNearby!!.isHideable = true
                    }

                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        // Once collapsed, the peek height equals the list button's height, so only
                        // that button shows. The sheet also becomes non-hideable, so a swipe
                        // cannot hide it while it is in use.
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

    companion object {
        /**
         * The class's simple name is the log tag for this activity's debug output.
         */
        private val TAG: String = MainActivity::class.java.simpleName
    }

}
