package com.solnelin.internbird.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One location client for the whole app (held by InternBirdApplication): screens register a
 * listener, pick the default or the custom option, then start and stop it.
 */
public class LocationService {

    private LocationClient client;
    /**
     * Default option: GPS on, city looked up, a new fix every 3 seconds until stopped.
     */
    private LocationClientOption defaultOption;
    /**
     * Custom option: GPS on, city looked up, a single fix per start.
     */
    private LocationClientOption customOption;

    public LocationService(Context context) {
        client = new LocationClient(context);
        client.setLocOption(getDefaultLocationClientOption());
    }

    public void registerListener(BDLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setOpenGps(true);
            defaultOption.setIsNeedAddress(true);
            defaultOption.setScanSpan(3000);
        }
        return defaultOption;
    }

    public LocationClientOption getOption() {
        if (customOption == null) {
            customOption = new LocationClientOption();
            customOption.setOpenGps(true);
            customOption.setIsNeedAddress(true);
            customOption.setScanSpan(0);
        }
        return customOption;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
