/*
 * Logs the user in by posting email and password as a form, then hands over to SplashActivity. The
 * button handler checks both fields, login queues the request, and the response handler saves the
 * returned token in default shared preferences under Api's token key before restarting the splash
 * screen.
 */
package com.lannelia.lannelia.Activities;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends email and password to the server. The token it answers with is stored, and the splash
 * screen runs again so its user check stores the rest of the user.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText email, password;
    private Button login;
    /**
     * Kept as a field because the response callback, not onCreate, writes the token.
     */
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        email = findViewById(R.id.editTextLoginEmail);
        password = findViewById(R.id.editTextLoginPassword);
        login = findViewById(R.id.buttonLogin);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is sent exactly as typed.
                String mail = email.getText().toString().trim();
                String pass = password.getText().toString();
                if (mail.isEmpty() || pass.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_fill_fields), Toast.LENGTH_SHORT).show();
                } else {
                    login(mail, pass);
                }
            }
        });
    }

    private void login(String mail, String pass) {
        StringRequest request = new StringRequest(Request.Method.POST, Api.INSTANCE.getUrl_login(),
                response -> {
                    try {
                        // A missing "token" key or a non-JSON answer throws, and the raw answer is
                        // then shown as a toast.
                        String token = new JSONObject(response).getString("token");
                        // commit writes before returning, so the token is already stored when
                        // SplashActivity starts and reads it.
                        prefs.edit().putString(Api.INSTANCE.getTOKEN(), token).commit();
                        Intent intent = new Intent(LoginActivity.this, SplashActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so back from the next screen does
                        // not return here.
                        finish();
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
                    }
                }, error -> JsonUtils.showServerMessage(error, getApplicationContext())) {
            // No getHeaders override: the login request carries no Authorization header.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", mail);
                params.put("password", pass);
                return params;
            }
        };
        RequestQueueSingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }
}
