/*
 * Shows the code passed in the launching intent and offers two actions: Share sends a plain-text
 * message built from a string resource, the share URL and that code, and OK opens MainActivity.
 * The intent's "points", "code" and "totalPoints" extras are read into fields in init, which
 * onCreate calls after the layout is inflated so that findViewById can find the views.
 */
package com.lannelia.lannelia.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;

import com.lannelia.lannelia.Models.Api;
import com.lannelia.lannelia.R;

public class AddDoneActivity extends AppCompatActivity
{
    private String REFCODE="ref_code";
    private String POINTS="points";
    private TextView newlevel;
    private String points;
    private String code;
    private String totalPoints;
    private TextView oldlevel;
    private ImageView oldpic;
    private ImageView newpic;
    private Button share;
    private Button ok;
    private ViewSwitcher simpleViewSwitcher;
    private TextView codeText;
    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_done);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        init();
        Boolean firstTime= true;
    }

    /**
     * Expects the launching intent to carry extras; with none, getExtras returns null and the
     * lookups below would throw before any view is set up.
     */
    private void init()
    {
        Bundle extras = getIntent().getExtras();
        points = extras.getString("points");
        code = extras.getString("code");
        totalPoints=extras.getString("totalPoints");
        codeText=findViewById(R.id.textView_codeback);
        codeText.setText(code);
        share=findViewById(R.id.buttonShare);
        ok=findViewById(R.id.buttonokay);
        share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Create the text message with a string
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out my place at Lannelia!");
                // The intro text, share URL and code are joined with no separator, so the URL must
                // end exactly where the code should begin.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharelinkintro)+Api.INSTANCE.getUrl_share_code()+code);
                sendIntent.setType("text/plain");
                // The implicit ACTION_SEND intent is started directly rather than through a
                // chooser, so the system decides whether to ask the user which app to use.
                startActivity(sendIntent);
            }
        });
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // MainActivity is started without finishing this activity, so this screen stays on
                // the back stack beneath it.
                Intent i=new Intent(AddDoneActivity.this,MainActivity.class);
                startActivity(i);
            }
        });
    }
}
