package com.selmevex.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.selmevex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The chat's location screen. No map service is reached: the coordinates show on a plain map
 * placeholder. Started for a result, it shows the device's last known location and "send" returns
 * it as "userTempLoc" ("lat,lon") with a picture of the placeholder as "userTempLocPic" (a file
 * Uri), as ChatActivity reads them. Started with "userTempLoc", it shows that location.
 */
public class GoogleMapActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks {

    public static final String EXTRA_LOCATION = "userTempLoc";
    public static final String EXTRA_LOCATION_PIC = "userTempLocPic";

    private GoogleApiClient client;
    private View map;
    private TextView coordinates;
    private View btnSend;
    private String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map);
        setTitle(R.string.location);
        map = findViewById(R.id.map_placeholder);
        coordinates = (TextView) findViewById(R.id.map_coordinates);
        btnSend = findViewById(R.id.map_send);
        btnSend.setOnClickListener(this::onSendClicked);
        String shown = getIntent().getStringExtra(EXTRA_LOCATION);
        if (shown != null) {
            btnSend.setVisibility(View.GONE);
            showLocation(shown);
        } else {
            client = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
            client.connect();
        }
    }

    @Override
    protected void onDestroy() {
        if (client != null) {
            client.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Location fix = LocationServices.FusedLocationApi.getLastLocation(client);
        if (fix != null) {
            showLocation(String.format(Locale.US, "%.6f,%.6f", fix.getLatitude(), fix.getLongitude()));
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    private void showLocation(String latLon) {
        location = latLon;
        coordinates.setText(latLon);
        btnSend.setEnabled(true);
    }

    /**
     * The placeholder as it shows is the location's picture.
     */
    private void onSendClicked(View sender) {
        Bitmap picture = Bitmap.createBitmap(Math.max(map.getWidth(), 1), Math.max(map.getHeight(), 1), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(picture));
        File file = new File(getCacheDir(), "location_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_LOCATION, location)
                .putExtra(EXTRA_LOCATION_PIC, Uri.fromFile(file).toString()));
        finish();
    }
}
