package com.google.android.gms.location;

// Stand-in for Google Play services' com.google.android.gms.location.LocationListener.

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
