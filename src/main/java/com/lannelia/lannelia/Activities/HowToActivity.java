/*
 * Shows a fixed layout and has no behaviour of its own.
 */
package com.lannelia.lannelia.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelia.lannelia.R;

/**
 * How to use the app, as text from string resources.
 */
public class HowToActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to);
    }
}
