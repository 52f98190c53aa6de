/*
 * Static helpers that turn a Place into the row texts used by the list adapters.
 */
package com.lannelia.lannelia.Adapters;

import android.content.Context;

import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.Place;

/**
 * The texts the place rows show. The server sends the word "null" for missing values; such parts
 * are left out like empty ones.
 */
final class PlaceRowText {
    /**
     * Private so the class is only used through its static methods.
     */
    private PlaceRowText() {
    }

    /**
     * The business name when there is one, else the address.
     */
    static String title(Place place) {
        return present(place.getBusinessName()) ? place.getBusinessName() : place.getAddress();
    }

    /**
     * The address (when the title is the business name), area and city, joined by commas.
     */
    static String address(Place place) {
        // Without a business name the address is already the title, so it is left out here.
        // Example: business "Cafe", address "12 X", area "A", city "C" gives "12 X, A, C"; with no
        // business name it gives "A, C".
        String first = present(place.getBusinessName()) ? place.getAddress() : null;
        return join(first, place.getArea(), place.getCity());
    }

    /**
     * The non-empty parts joined by ", ".
     */
    static String join(String... parts) {
        // A separator is added only before a second or later kept part, so there is never a
        // leading or doubled comma.
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (present(part)) {
                if (text.length() > 0) text.append(", ");
                text.append(part);
            }
        }
        return text.toString();
    }

    /**
     * "850 m" below a kilometre, "1.2 km" from there on.
     */
    static String distance(Context context, float meters) {
        // For example 850.4 rounds to 850 for the metres string, while 1234 passes 1.234 to the
        // kilometre string, whose format decides the digits shown.
        if (meters < 1000)
            return context.getString(R.string.distance_meters, Math.round(meters));
        return context.getString(R.string.distance_km, meters / 1000);
    }

    static boolean present(String text) {
        // Null, empty and the literal text "null" all count as absent.
        return text != null && text.length() > 0 && !text.equals("null");
    }
}
