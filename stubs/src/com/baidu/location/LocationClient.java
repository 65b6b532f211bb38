// Stand-in for the Baidu location SDK's LocationClient: the fix is the device's own newest last
// known location from android.location.LocationManager, and the city comes from
// android.location.Geocoder. No fix gives TypeCriteriaException; a fix whose city cannot be
// looked up gives TypeNetWorkException. Fixes reach the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // A listener may have stopped the client.
            if (started && option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locateTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locateTask);
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                if (!option.isOpenGps() && LocationManager.GPS_PROVIDER.equals(provider)) {
                    continue;
                }
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            return new BDLocation(BDLocation.TypeCriteriaException, null);
        }

        int type;
        if (LocationManager.GPS_PROVIDER.equals(best.getProvider())) {
            type = BDLocation.TypeGpsLocation;
        } else if (LocationManager.NETWORK_PROVIDER.equals(best.getProvider())) {
            type = BDLocation.TypeNetWorkLocation;
        } else {
            type = BDLocation.TypeOffLineLocation;
        }

        String city = null;
        if (option.isNeedAddress()) {
            try {
                // City names come from the device's Geocoder here, whereas the Baidu SDK looks
                // addresses up through its own server, so on a device with no geocoding backend
                // every fix with isNeedAddress set comes back as TypeNetWorkException.
                List<Address> addresses = new Geocoder(context)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                city = null;
            }
            if (city == null) {
                return new BDLocation(BDLocation.TypeNetWorkException, null);
            }
        }
        return new BDLocation(type, city);
    }
}
