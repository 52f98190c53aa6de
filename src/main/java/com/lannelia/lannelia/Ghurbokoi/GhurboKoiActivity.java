package com.lannelia.lannelia.Ghurbokoi;

import androidx.appcompat.app.AppCompatActivity;

/**
 * ExploreNearbyFragment starts this for an "Attractions" item, but its list has no such item, so
 * nothing reaches it. It only has to exist.
 */
public class GhurboKoiActivity extends AppCompatActivity {
}
