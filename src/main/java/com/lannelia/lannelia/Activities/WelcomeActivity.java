/*
 * Opens MainActivity from a button and closes itself.
 */
package com.lannelia.lannelia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelia.lannelia.R;

/**
 * Shown on the first launch without a stored login; its button goes on to the main screen.
 */
public class WelcomeActivity extends AppCompatActivity {
    private Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        start = findViewById(R.id.buttonWelcomeStart);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                // Closing here keeps back on the main screen from returning to the welcome screen.
                finish();
            }
        });
    }
}
