/*
 * Holds the preference keys, the login flag, the local-data flag and every server URL in one
 * Kotlin object. Each URL is built once, on first use, by appending a path to base_url. Java
 * reaches each val through its generated getter on Api.INSTANCE, so url_login is read as
 * getUrl_login(). revgeourl is renamed to getrevgeourl(), and the logout URL is a function. isauth
 * and isLocal are mutable process-wide values that every screen shares.
 */
package com.lannelia.lannelia.Models

/**
 * Preference keys, login state and the server's URLs. Java reads each val through its getter
 * (Api.INSTANCE.getTOKEN()); the keys double as the names of the user's fields that Splash reads
 * from the user check.
 */
object Api {

    /**
     * The keys are plain strings, so a value stored under TOKEN is found only by code that reads
     * the same string; SPENT_POINTS and ISREFFERED carry texts that differ from their val names.
     */
    val TOKEN = "token"
    val USER_ID = "user_id"
    val EMAIL = "email"
    val NAME = "name"
    val PHONE = "phone"
    val POINTS = "points"
    val SPENT_POINTS = "redeemed_points"
    val REFCODE = "ref_code"
    val ISREFFERED = "is_referred"
    val HOME_ID = "home_id"
    val WORK_ID = "work_id"

    /**
     * Process-wide login flag, false until setAuth or the generated setIsauth changes it; as a
     * field of a Kotlin object it outlives any single activity.
     */
    var isauth = false

    /**
     * Does the same as the generated setIsauth; Java callers such as the test harness use this
     * name.
     */
    fun setAuth(auth: Boolean) {
        isauth = auth
    }

    // True while the shown place comes from the local database instead of the server.
    var isLocal: Boolean? = false

    /**
     * Every other URL here starts with this string, and CustomDialog also prefixes image links
     * with it, so changing it moves all requests and image loads together.
     */
    val base_url = "http://maps-service.example/"

    // A share link ends with the place code.
    val url_share_code = base_url + "code/"

    // GET with a bearer token: {"user": {...}}, 401 {"message": ...} for a bad token.
    val usercheckurl = base_url + "v1/auth/user"

    // POST email, password: {"token": ...}, 401 {"message": ...} when they do not match.
    val url_login = base_url + "v1/auth/login"

    // POST old_password, new_password with a bearer token: {"message": ...}.
    val url_change_password = base_url + "v1/auth/password"

    // DELETE with a bearer token: the token is forgotten.
    fun getLogouturl(): String = base_url + "v1/auth/logout"

    // GET + name or code: the place object, or [] when none matches.
    val getplaceurl = base_url + "v1/search/place/"

    // GET + code: the place object.
    val url_geo_search = base_url + "v1/geocode/"

    // GET ?latitude=&longitude=: array of places, nearest first.
    @get:JvmName("getrevgeourl")
    val revgeourl = base_url + "v1/reverse"

    // GET + lon,lat/lon,lat: {"distance": "<km> km"}.
    val url_destinatination_distance = base_url + "v1/distance/"

    // GET ?longitude=&latitude=&ptype= or &subtype=: array nearest first, or the text Not Found.
    val categorynearbyurl = base_url + "v1/nearby"

    // GET ?placeid=: {"result": place}.
    val url_google_place_details = base_url + "v1/place/details"

    // Own places of the token's user: GET {"data": [...]}.
    val url_byuserid = base_url + "v1/place/own"

    // POST the place fields: {"uCode", "points", "total_points"}.
    val url_add_place = base_url + "v1/place/add"

    // POST + place id, the changed fields: the updated place object.
    val url_edit_place = base_url + "v1/place/edit/"

    // DELETE ?uCode=.
    val Deleteurl = base_url + "v1/place/delete"

    // POST + place id, image (base64): {"image_link": ...}.
    val url_image_upload = base_url + "v1/place/image/"

    // Saved places: GET {"data": [...]}; POST pid to save; DELETE + code to unsave.
    val GetSavepdPlacesUrl = base_url + "v1/place/saved"
    val SaveUrl = base_url + "v1/place/save"
    val SavedDeleteUrl = base_url + "v1/place/saved/"

    // GET {"home": [...], "work": [...]}; PATCH + pid sets home or work.
    val url_get_home = base_url + "v1/place/home-work"
    val url_add_home = base_url + "v1/place/home/"
    val url_add_work = base_url + "v1/place/work/"

    // POST JSON longitudeA, latitudeA, longitudeB, latitudeB: transit points and landmarks.
    val DirecteUrl = base_url + "v1/directions"
}
