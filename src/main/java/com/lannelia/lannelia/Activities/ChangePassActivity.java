/*
 * Posts the user's current and new password to the server as a form, with the stored token as a
 * bearer header. onCreate reads the token and wires the button, whose handler refuses empty fields
 * before changePassword builds and queues the request. Any success answer closes the screen; an
 * error leaves it open so the user can retry.
 */
package com.lannelia.lannelia.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.Models.RequestQueueSingleton;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.Tasks.JsonUtils;

import java.util.HashMap;
import java.util.Map;


/**
 * Sends the current and the new password with the stored token; the server's answer is shown.
 */
public class ChangePassActivity extends AppCompatActivity {
    private EditText oldPass, newPass;
    private Button change;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty token means no stored login, and then no Authorization header is sent.
        token = prefs.getString(Api.INSTANCE.getTOKEN(), "");
        oldPass = findViewById(R.id.editTextOldPassword);
        newPass = findViewById(R.id.editTextNewPassword);
        change = findViewById(R.id.buttonChangePassword);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passwords are not trimmed, so leading or trailing spaces are part of the value
                // sent.
                String oldText = oldPass.getText().toString();
                String newText = newPass.getText().toString();
                if (oldText.isEmpty() || newText.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.change_pass_fill_fields), Toast.LENGTH_SHORT).show();
                } else {
                    changePassword(oldText, newText);
                }
            }
        });
    }

    private void changePassword(String oldText, String newText) {
        StringRequest request = new StringRequest(Request.Method.POST, Api.INSTANCE.getUrl_change_password(),
                response -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.change_pass_done), Toast.LENGTH_LONG).show();
                    finish();
                }, error -> JsonUtils.showServerMessage(error, getApplicationContext())) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("old_password", oldText);
                params.put("new_password", newText);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Same header rule as the other token-based requests: none when the token is
                // empty.
                if (!token.equals("")) {
                    headers.put("Authorization", "bearer " + token);
                }
                return headers;
            }
        };
        RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }
}
