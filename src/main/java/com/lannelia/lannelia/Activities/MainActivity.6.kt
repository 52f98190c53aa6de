package com.lannelia.lannelia.Activities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.lannelia.lannelia.Fragments.ExploreNearbyFragment
import com.lannelia.lannelia.Fragments.OwnPlaceFragment
import com.lannelia.lannelia.Fragments.SearchNearbyFragment
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.Models.CustomDialog
import com.lannelia.lannelia.R
import com.lannelia.lannelia.RoomDB.AppDatabase
import com.lannelia.lannelia.RoomDB.Place
import com.lannelia.lannelia.Tasks.LocationTask
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.navigation.NavigationView
import com.mapbox.android.core.location.LocationEngineListener
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.uber.sdk.android.core.UberSdk
import com.uber.sdk.android.rides.RideParameters
import com.uber.sdk.android.rides.RideRequestButton
import com.uber.sdk.android.rides.RideRequestButtonCallback
import com.uber.sdk.core.client.ServerTokenSession
import com.uber.sdk.rides.client.error.ApiError
import java.util.regex.Pattern

class MainActivity : AppCompatActivity(), SearchNearbyFragment.SearchNearby, ExploreNearbyFragment.NearbySerchType, OwnPlaceFragment.PlaceDataPass, PopupMenu.OnMenuItemClickListener, NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, PermissionsListener, LocationEngineListener {


    private var map: MapboxMap? = null
    private var destinationMarker: Marker? = null
    private var mBottomSheetPlaceView: BottomSheetBehavior<*>? = null
    private var longitude: Double = 0.0


    private var originLocation: Location? = null
    private var destinationCoord: LatLng? = null
    private var lat: Double? = null
    private var lon: Double? = null
    private var place: Place? = null
    private var appDatabase: AppDatabase? = null
    private var type: String? = null
    private var isown: Boolean = false
    private var issaved: Boolean = false
    private var currentLocation: LocationTask? = null
    private var newFragment: CustomDialog? = null

    private fun setDataonMap(address: Place) {
        // The distance row stays hidden until a distance comes back. It is requested only when
        // permission is granted and an origin fix exists.
        findViewById<LinearLayout>(R.id.distanceLayout).visibility = View.INVISIBLE
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            if (originLocation != null) {
                // Both points are passed as longitude first, then latitude. This is the reverse of
                // the LatLng order used below.
                currentLocation!!.getAddressDistance(originLocation!!.longitude, originLocation!!.latitude, address.lon.toDouble(), address.lat.toDouble())

            }
        }

        BottomSheetDown()
        // Old markers are cleared before the new marker is added, so only one destination is
        // shown. No marker is added if the map is not ready yet.
        ClearMap()
        place = address
        destinationCoord = LatLng(address.lat.toDouble(), address.lon.toDouble())
        icon = iconFactory.fromResource(R.drawable.bkoi_logo)
        if (map != null) {
            destinationMarker = map!!.addMarker(MarkerOptions()
                    .position(destinationCoord!!)
                    .icon(icon))
        }
        setCameraPosition(LatLng(address.lat.toDouble(), address.lon.toDouble()))
        setDataOnPlaceView(address)
        mBottomSheetPlaceView!!.setState(BottomSheetBehavior.STATE_COLLAPSED)
        // The sheet is collapsed and made non-hideable, so the place details cannot be swiped
        // away.
        mBottomSheetPlaceView!!.setHideable(false)
        Log.d(TAG, "setting up placeview " + address.address)
        currentLocation!!.cancelRevGeo()
        currentLocation!!.stoptask()

    }

    fun setDataOnPlaceView(address: Place) {

        var saddress = ""
        var area = ""
        // The first comma-separated part becomes the place name and the rest becomes the area. For
        // example, "House 5, Road 2, Banani" gives the name "House 5" and the area "Road 2,
        // Banani". Without a comma, both fields show the whole address.
        if (address.address.split(",".toRegex()).dropLastWhile { it.isEmpty() }.size > 1) {
            saddress = address.address.split(",".toRegex()).dropLastWhile { it.isEmpty() }.get(0)
            area = address.address.substring(saddress.length + 1).trim { it <= ' ' }

        } else {
            saddress = address.address
            area = address.address
        }
        findViewById<TextView>(R.id.tvPvName).setText("")
        findViewById<TextView>(R.id.tvPvCode).setText("")
        findViewById<TextView>(R.id.tvPvAddress).setText("")
        findViewById<TextView>(R.id.tvPvpostcode).setText("")
        findViewById<TextView>(R.id.tvPvtype).setText("")
        findViewById<TextView>(R.id.tvPvSubType).setText("")


        findViewById<TextView>(R.id.tvPvName).setText(saddress)
        findViewById<TextView>(R.id.tvPvCode).setText(address.code)
        // The area text is followed by the place's own area and city fields, all separated by
        // commas.
        findViewById<TextView>(R.id.tvPvAddress).setText(area + ", " + address.area + ", " + address.city)
        // The postal code row is hidden entirely when the code is empty.
        if (address.postalcode.length > 0) {
            findViewById<View>(R.id.postalcontainer).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPvpostcode).setText(address.postalcode)
        } else {
            findViewById<View>(R.id.postalcontainer).visibility = View.GONE
        }


        Log.d("MainActivity", "Ptype: " + address.ptype)
        findViewById<TextView>(R.id.tvPvtype).setText(address.ptype)
        findViewById<TextView>(R.id.tvPvSubType).setText(address.subType)


        findViewById<ImageView>(R.id.copy_address).setOnClickListener(View.OnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // This copies the name and address as they are shown, for example "House 5, Road 2,
            // Banani, <area>, <city>".
            val clip = ClipData.newPlainText("address", findViewById<TextView>(R.id.tvPvName).text.toString() + ", " + findViewById<TextView>(R.id.tvPvAddress).text)
            clipboard.setPrimaryClip(clip)
            // The toast appears only if the clipboard reports that it now holds a clip.
            if (clipboard.hasPrimaryClip()) {
                Toast.makeText(applicationContext, "Copied successfully", Toast.LENGTH_SHORT).show()
            }

        })


        // Both observers share the field type and reset it to "" after every callback. An empty
        // result list then leaves type as "", so it counts as not matching instead of keeping the
        // other query's value.
        appDatabase!!.placeDao().getPlace(address.code, "own").observe(this@MainActivity, Observer { it ->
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

                type = ""
            }

        })

        // This uses place rather than address. setDataonMap assigns place before calling this
        // method, so both refer to the same code.
        appDatabase!!.placeDao().getPlace(place!!.code, "saved").observe(this@MainActivity, Observer { it ->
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






        // Share and save appear only for codes of four uppercase letters followed by four digits,
        // such as "ABCD1234". They are made invisible rather than gone, so the layout keeps their
        // space.
        if (Pattern.matches("^[A-Z]{4}\\d{4}$", address.code)) {
            findViewById<Button>(R.id.btPvShare).visibility = View.VISIBLE
            findViewById<Button>(R.id.btPvSave).visibility = View.VISIBLE

        } else {
            findViewById<Button>(R.id.btPvShare).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btPvSave).visibility = View.INVISIBLE
        }

        // Only numbers longer than four characters are shown and made tappable to dial.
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

        val builder = RideParameters.Builder()
                .setProductId("6d5979f4-6765-4806-90f1-08e1fb24aaad")
                // Drop-off: lat, lng, nickname, formatted address
                .setDropoffLocation(address.lat.toDouble(), address.lon.toDouble(), address.area, place!!.address)

        // Pickup is set only when a current fix exists. Without it the ride request uses just the
        // drop-off.
        if (originLocation != null) {                // Optional pickup parameters
            builder.setPickupLocation(originLocation!!.latitude, originLocation!!.longitude, "current location", "current location")
        }


        val rideParams = builder.build()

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
        // Ride information is loaded only when a pickup location was set.
        if (originLocation != null) {
            findViewById<RideRequestButton>(R.id.uberbutton).loadRideInformation()
        }

        if (place!!.imglink.length > 0) {
            Log.d("Image", "ImageLink:" + Api.base_url + address.imglink)
            showImageLayout.visibility = View.VISIBLE

            Glide.with(this)
                    .load(Api.base_url + address.imglink)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(findViewById<ImageView>(R.id.imageViewPlace))
        } else {
            showImageLayout.visibility = View.GONE
        }

        // If the place has an image, a tap opens the viewer dialog. Otherwise the picture picker
        // opens, but only for the user's own place. An earlier dialog with the same tag is removed
        // first, so two are never stacked.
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

    fun checkLocal() {
        Log.d("Saved", "main isLocal: " + Api.isLocal)
        // The !! throws if Api.isLocal is still null.
        val loc = Api.isLocal!!
        // In local mode the rows inside moreItemLayout stop taking clicks, so a tap reaches the
        // container. The container then checks connectivity and runs checkLocal again with the
        // updated flag.
        if (loc.toString() == "true") {
            Log.d("Saved", "main isLocal String: " + loc.toString())

            val count = findViewById<LinearLayout>(R.id.moreItemLayout).getChildCount();
            if (count > 0)
                for (i in 0 until count) {
                    findViewById<LinearLayout>(R.id.moreItemLayout).getChildAt(i).isClickable = false
                }

            findViewById<LinearLayout>(R.id.moreItemLayout).setOnClickListener { v ->
                if (checkInternet() != null) {
                    // Going online clears the flag, and the recursive call makes the rows
                    // clickable again.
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

            Log.d("Saved", "main isLocal String 2: " + loc.toString())
        }
    }


    companion object {
        /**
         * This must be assigned before setDataonMap logs with it. Reading an unassigned lateinit
         * property throws.
         */
        private lateinit var TAG: String
    }
}
