/*
 * Splash screen that decides which screen to open at launch. onStart reads the saved token and
 * first-launch flag, starts an immediate Play update when one is offered, then checks runtime
 * permissions. When all permissions are already granted, or once the permission dialog answers,
 * proceedusercheck either checks the token with the server and saves the returned profile to
 * default preferences, or routes by the first-launch flag. routeToAppropriatePage opens the
 * welcome, login or main screen and finishes the splash. The token and isFirst fields must be
 * loaded in onStart before the permission step reads them.
 */
package com.lannelia.lannelia.Activities

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.lannelia.lannelia.Models.Api
import com.lannelia.lannelia.Models.Api.EMAIL
import com.lannelia.lannelia.Models.Api.HOME_ID
import com.lannelia.lannelia.Models.Api.ISREFFERED
import com.lannelia.lannelia.Models.Api.NAME
import com.lannelia.lannelia.Models.Api.PHONE
import com.lannelia.lannelia.Models.Api.POINTS
import com.lannelia.lannelia.Models.Api.REFCODE
import com.lannelia.lannelia.Models.Api.SPENT_POINTS
import com.lannelia.lannelia.Models.Api.TOKEN
import com.lannelia.lannelia.Models.Api.USER_ID
import com.lannelia.lannelia.Models.Api.WORK_ID
import com.lannelia.lannelia.Models.Api.setAuth
import com.lannelia.lannelia.Models.RequestQueueSingleton
import com.lannelia.lannelia.R
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.onesignal.OneSignal

import org.json.JSONException
import org.json.JSONObject

class SplashActivity : AppCompatActivity() {
    /**
     * Set in onCreate; proceedusercheck dereferences it with !!, so it relies on onCreate having
     * run first.
     */
    private var progressBar: ProgressBar? = null
    private var prefs: SharedPreferences? = null
    private var queue: RequestQueue? = null


    private var name: TextView? = null
    var mAppUpdateManager: AppUpdateManager? = null

    /**
     * Request code handed to the immediate update flow.
     */
    private val RC_APP_UPDATE = 100
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        progressBar = findViewById(R.id.progressBarSplashScreen)
        progressBar!!.setIndeterminate(true)
    }

    override fun onStart() {
        super.onStart()
        val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // An empty default means no saved login; proceedusercheck compares against "" to choose
        // its path.
        token = pref.getString(TOKEN, "")
        // Defaults to true, so a fresh install sees the welcome screen once before the flag is
        // cleared.
        isFirst = pref.getBoolean("isFirst", true)
        mAppUpdateManager = AppUpdateManagerFactory.create(this)
        // The update info arrives asynchronously; checkPermission below runs without waiting for
        // it.
        val appUpdateInfoTask: Task<AppUpdateInfo> = mAppUpdateManager!!.getAppUpdateInfo()
        appUpdateInfoTask.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo?> {
            override fun onSuccess(appUpdateInfo: AppUpdateInfo?) {
                // The blocking flow starts only when an update is available and the IMMEDIATE type
                // is allowed; any other update state is ignored here.
                if (appUpdateInfo!!.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        mAppUpdateManager!!.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this@SplashActivity, RC_APP_UPDATE)
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                }
            }
        })
        checkPermission()
    }

    /**
     * Written in onStart and read later by proceedusercheck and its request callbacks.
     */
    private var token: String? = ""
    private var isFirst = true
    /**
     * Request code for the runtime permission dialog.
     */
    private var MULTIPLE_PERMISSIONS = 10
    /**
     * Returns true only when every listed permission is already granted and the user check has
     * started; otherwise it asks for the missing ones, returns false and leaves the rest to
     * onRequestPermissionsResult.
     */
    private fun checkPermission(): Boolean {
        Log.d("Verifyf", "checkpermission")
        val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE)
        // Only denied permissions are requested; for example, with just CAMERA missing, the dialog
        // asks for that one alone.
        val permissionsNeeded = ArrayList<String>()
        for (permission in permissions) {
            val result = ActivityCompat.checkSelfPermission(this, permission)

            Log.d("Verifyf", "user LatLoc result: $result")
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission)
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsNeeded.toTypedArray(),
                    MULTIPLE_PERMISSIONS)
            return false
        }
        proceedusercheck()
        return true
    }

    private fun proceedusercheck() {
        progressBar!!.visibility = View.VISIBLE
        // A saved token is verified with a GET to the user-check endpoint, which carries a bearer
        // header; without a token no request is made.
        if(token!="") {
            queue = RequestQueueSingleton.getInstance(applicationContext).requestQueue
            val url: String = Api.usercheckurl
            val stringRequest: StringRequest = object : StringRequest(Request.Method.GET, url, Response.Listener { response ->
                setAuth(true)

                //verified
                try {
                    // Expects an object with a "user" object holding id, email, name, phone,
                    // total_points, redeemed_points and the referral, home and work keys.
                    val json = JSONObject(response)
                    val user: JSONObject = json.getJSONObject("user")
                    OneSignal.setEmail(user.getString("email"))
                    val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                    val editor = pref.edit()
                    editor.putString(TOKEN, token)
                    editor.putString(USER_ID, user.getString("id"))
                    editor.putString(EMAIL, user.getString("email"))
                    editor.putString(NAME, user.getString("name"))
                    editor.putString(PHONE, user.getString("phone"))
                    editor.putString(POINTS, user.getString("total_points"))
                    editor.putString(SPENT_POINTS, user.getString("redeemed_points"))
                    editor.putString(ISREFFERED, user.getString(ISREFFERED))
                    editor.putString(REFCODE, user.getString(REFCODE))
                    // A JSON null comes back from getString as the text "null", so a missing home
                    // or work id is not written and any value stored earlier stays.
                    if(user.getString(HOME_ID)!="null")editor.putString(HOME_ID, user.getString(HOME_ID))
                    if(user.getString(WORK_ID)!="null")editor.putString(WORK_ID, user.getString(WORK_ID))
                    // commit writes synchronously, so the main screen reads the fresh profile once
                    // routing starts.
                    editor.commit()

                    FirebaseCrashlytics.getInstance().setUserId(user.getString("id"))
                    FirebaseCrashlytics.getInstance().setCustomKey("email_key", user.getString("email"))

                    routeToAppropriatePage(2)
                } catch (e: JSONException) {
                    routeToAppropriatePage(2)
                    FirebaseCrashlytics.getInstance().log(e.toString())
                }
            }, Response.ErrorListener { error ->
                val networkResponse: NetworkResponse? = error.networkResponse
                // A client error that carries a response body is treated as a rejected token; a
                // server error (5xx) keeps the login, as a lost connection does.
                if (networkResponse != null && networkResponse.data != null && networkResponse.statusCode < 500) {
                    //invalid token
                    setAuth(false)
                    Log.d("Authin", "auth false 2")
                    routeToAppropriatePage(1)
                } else if (error is NetworkError || error is NoConnectionError || error is TimeoutError || error is ServerError) {
                    Toast.makeText(applicationContext, getString(R.string.could_not_con_acc), Toast.LENGTH_LONG).show()
                    routeToAppropriatePage(2)
                }
            }) {
                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    // Uses the token loaded in onStart, prefixed with "bearer".
                    headers["Authorization"] = "bearer ${token!!}"
                    return headers
                }
            }
            queue!!.add(stringRequest)
        }else{
            // With no token the user is marked signed out. The first launch clears the flag and
            // shows the welcome screen; later launches go straight to the main screen.
            Log.d("Authin", "auth false 2")
            setAuth(false)
            if (isFirst) {
                val pref = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                val editor = pref.edit()
                editor.putBoolean("isFirst", false)
                editor.commit()
                routeToAppropriatePage(0)
            } else {
                routeToAppropriatePage(2)
            }
        }
    }

    /**
     * 0 opens the welcome screen, 1 the login screen and 2 the main screen; any other value starts
     * nothing. Each branch clears the task above the target and finishes the splash, so Back does
     * not return here.
     */
    private fun routeToAppropriatePage(routeopt: Int) {
        when (routeopt) {
            0 -> {
                val mainIntent = Intent(this@SplashActivity, WelcomeActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(mainIntent)
                finish() // kill current activity
            }
            1 -> {
                val mainIntent = Intent(this@SplashActivity, LoginActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(mainIntent)
                finish() // kill current activity
            }
            2 -> {
                val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(mainIntent)
                finish() // kill current activity
            }
        }
    }

    /**
     * Any answered dialog moves on to the user check, whether or not the permissions were granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Android delivers empty result arrays when the request is interrupted; in that case the
        // splash stays put and does not route.
        if (grantResults.size > 0) {
            var permissionsDenied = ""
            for (per in permissions) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // user rejected the permission
                    permissionsDenied += "\n" + per
                }
            }
            proceedusercheck()
        }
    }

    companion object {
        private const val count = 0
    }
}
