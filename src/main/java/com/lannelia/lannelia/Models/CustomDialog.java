/*
 * Shows a place's image in a dialog fragment, or lets an owner pick a picture and upload it.
 * newInstance packs the Place and the ownership flag into arguments, onCreate reads the place
 * back, and onCreateView chooses the mode from the tag the dialog was shown with. A picked picture
 * comes back through onActivityResult into upload, which reads it whole, base64-encodes it and
 * posts it with Volley. On success the link goes into the Place in memory and, on a background
 * thread, into every stored row with that code; Glide then loads the image.
 */
package com.lannelia.lannelia.Models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.lannelia.lannelia.R;
import com.lannelia.lannelia.RoomDB.AppDatabase;
import com.lannelia.lannelia.RoomDB.Place;
import com.lannelia.lannelia.Tasks.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The place image dialog. Shown with the tag "viewImage" it shows the place's image large. Shown
 * with the tag "selectPicture" (own place without image) it lets the user pick a picture, uploads
 * it for the place and then shows it; the place and its stored rows then carry the image link.
 */
public class CustomDialog extends DialogFragment {
    /**
     * Request code that ties the picker result in onActivityResult to this dialog's own picker
     * request.
     */
    private static final int PICK_IMAGE = 71;

    /**
     * Read from the arguments in onCreate; upload sets its image link once the server returns one.
     */
    private Place place;
    private ImageView image;
    private ProgressBar progress;
    private Button pick;

    /**
     * The mode also depends on the tag passed to show, so the caller must pass isown true and show
     * with selectPicture for the picker to appear.
     */
    public static CustomDialog newInstance(Place place, boolean isown) {
        CustomDialog dialog = new CustomDialog();
        Bundle args = new Bundle();
        args.putSerializable("place", place);
        args.putBoolean("isown", isown);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        place = (Place) getArguments().getSerializable("place");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_custom, container, false);
        image = root.findViewById(R.id.dialogImage);
        progress = root.findViewById(R.id.dialogProgress);
        pick = root.findViewById(R.id.dialogPickImage);
        root.findViewById(R.id.dialogClose).setOnClickListener(v -> dismiss());

        // The picker appears only when both conditions hold; any other tag, or selectPicture for a
        // place that is not the user's own, shows the image instead.
        if ("selectPicture".equals(getTag()) && getArguments().getBoolean("isown")) {
            pick.setVisibility(View.VISIBLE);
            pick.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            });
        } else {
            pick.setVisibility(View.GONE);
            showImage();
        }
        return root;
    }

    private void showImage() {
        // Glide ties the load to this fragment's lifecycle and scales the picture to fit inside
        // the view without cropping.
        Glide.with(this)
                .load(Api.INSTANCE.getBase_url() + place.getImglink())
                .fitCenter()
                .into(image);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a result without a content URI is ignored, and
        // the picker stays enabled.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    /**
     * Sends the picked picture as base64 in the form field "image" to the upload URL of the place
     * id; the answer's image_link becomes the place's image.
     */
    private void upload(Uri uri) {
        // The application context is kept for the Volley callbacks and the database write, which
        // may run after the dialog has closed.
        final Context context = requireContext().getApplicationContext();
        final String encoded;
        // The whole picture is copied into memory in 8 KiB reads before encoding; a read error
        // shows a toast and nothing is sent.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // NO_WRAP keeps the base64 text on one line, so the form field holds no line breaks.
            encoded = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            Toast.makeText(context, R.string.picture_read_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String token = prefs.getString(Api.INSTANCE.getTOKEN(), "");
        // The picker stays disabled and the spinner visible until the server answers, so no second
        // upload can start meanwhile; the error and parse-failure paths enable the picker again.
        pick.setEnabled(false);
        progress.setVisibility(View.VISIBLE);

        // The place id is appended to the upload URL, not its code.
        StringRequest request = new StringRequest(Request.Method.POST, Api.INSTANCE.getUrl_image_upload() + place.getPid(),
                response -> {
                    progress.setVisibility(View.GONE);
                    try {
                        // A successful answer without image_link takes the JSONException branch
                        // and is reported as a server change.
                        String link = new JSONObject(response).getString("image_link");
                        place.setImglink(link);
                        // The row update runs off the main thread on a new single-thread executor;
                        // setImglink changes every stored row with this code, so the own, saved,
                        // home and work copies all get the link.
                        Executors.newSingleThreadExecutor().execute(() ->
                                AppDatabase.getInstance(context).placeDao().setImglink(place.getCode(), link));
                        Toast.makeText(context, R.string.picture_uploaded, Toast.LENGTH_SHORT).show();
                        // The dialog may have been closed while the upload ran.
                        if (isAdded()) {
                            pick.setVisibility(View.GONE);
                            showImage();
                        }
                    } catch (JSONException e) {
                        pick.setEnabled(true);
                        Toast.makeText(context, "problem or change in server, please wait and try again.", Toast.LENGTH_LONG).show();
                    }
                },
                error -> {
                    progress.setVisibility(View.GONE);
                    pick.setEnabled(true);
                    JsonUtils.logResponse(error, context);
                    JsonUtils.handleResponse(error, context);
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Volley sends getParams as a form-encoded POST body, so the base64 text travels
                // as the image field.
                params.put("image", encoded);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // No Authorization header is sent when no token has been stored.
                if (!token.equals(""))
                    headers.put("Authorization", "bearer " + token);
                return headers;
            }
        };
        // The request is added to the app-wide queue, so it keeps running if the dialog closes;
        // the isAdded check in the response guards the view updates.
        RequestQueueSingleton.getInstance(context).getRequestQueue().add(request);
    }
}
