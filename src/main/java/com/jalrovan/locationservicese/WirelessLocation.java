/*
 * Lets an app configure and control indoor positioning. Most setters write static Config fields or
 * LocationService statics, so the settings are global rather than tied to one instance. start
 * launches LocationService through an Intent after checking the fingerprint data and the WiFi
 * state. stop detaches the listener and stops the service. initData2SDCard looks for an asset
 * archive named after LocationService.dataFolder, so setDataPackName must run before it to change
 * which archive is used.
 */
package com.jalrovan.locationservicese;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.interfaces.IndoorLocationListener;
import com.jalrovan.locationservicese.services.LocationService;

public class WirelessLocation {

    private final Context mContext;
    /**
     * These are static, so a ratio and threshold set through any instance apply to all of them;
     * the defaults are 0.5 and 1.
     */
    private static double mValidApRatio = 0.5;
    private static int mValidApOutputThreshold = 1;

    public static int getValidApOutputThreshold() {
        return mValidApOutputThreshold;
    }

    public static double getValidApRatio() {
        return mValidApRatio;
    }

    public WirelessLocation(Context context) {
        this.mContext = context;
    }

    public void enableAdbLog(boolean logEnabled) {
        Config.debugLog = logEnabled;
    }

    public void enableLogFile(boolean recordLog) {
        Config.fileLogEnabled = recordLog;
    }

    public void enableSimulation(boolean enableBackupDB) {
        Config.enableBackup = enableBackupDB;
    }

    public int getRssiThreshold() {
        return Config.minRssi;
    }

    public int getSelectRangeCount() {
        return Config.minApCount;
    }

    public String getVersion() {
        return "2.3.968";
    }


    /**
     * Returns ERR_DATA_CACHE without copying anything when the archive is absent from the assets.
     * Otherwise it copies and unpacks the archive and returns OK.
     */
    public int initData2SDCard() {
        int retCode = Errors.OK;
        if (Utils.bAssetsFile(LocationService.dataFolder + ".zip", mContext)) {
            Utils.copyAndUnpackData(mContext);
        } else {
            retCode = Errors.ERR_DATA_CACHE;
        }
        return retCode;
    }

    public void registerLocationListener(IndoorLocationListener listener) {
        LocationService.setLocationListener(listener);
    }

    public void setDataPackName(String name) {
        LocationService.dataFolder = name;
    }

    /**
     * Clamps the threshold into -99..-50. For example, -40 becomes -50, -120 becomes -99, and -70
     * is kept as is.
     */
    public void setRssiThreshold(int signalPowerThreshold) {
        if (signalPowerThreshold > -50) {
            Config.minRssi = -50;
        } else if (signalPowerThreshold < -99) {
            Config.minRssi = -99;
        } else {
            Config.minRssi = signalPowerThreshold;
        }
    }

    public void setSelectRangeCount(int poolCapacity) {
        Config.minApCount = poolCapacity;
    }


    public void setValidApRatio(double ratio, int outputThreshold) {
        mValidApRatio = ratio;
        mValidApOutputThreshold = outputThreshold;
    }


    /**
     * Starts location service.
     *
     * @return 0 => all ok, 1 => error starting service, 2 => wifi not enabled, 3 => can't find WiFi fingerprint database
     */
    public int start() {
        // Each failing check overwrites retCode, so only the last failure is reported. With the
        // data missing and WiFi off, the result is ERR_WIFI_DISABLED. The service start is
        // attempted in every case.
        int retCode = Errors.OK;
        if (!Utils.isDataExist(mContext)) {
            retCode = Errors.ERR_DATA_CACHE;
        }
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            retCode = Errors.ERR_WIFI_DISABLED;
        }
        Intent locationService = new Intent(mContext, LocationService.class);
        // startService returns null when the service component cannot be found, and that case maps
        // to ERR_SERVICE.
        if (mContext.startService(locationService) == null) {
            retCode = Errors.ERR_SERVICE;
        }
        return retCode;
    }

    /**
     * Stops location service
     *
     * @return 0 => all ok, 1 => error stopping service
     */
    public int stop() {
        // The listener is detached before the stop request, so it is cleared even when stopService
        // returns false.
        LocationService.setLocationListener(null);
        Intent locationService = new Intent(mContext, LocationService.class);
        if (!mContext.stopService(locationService)) {
            return Errors.ERR_SERVICE;
        }
        return Errors.OK;
    }


    /**
     * Ignores its argument and sets the service's listener to null, the same step stop performs.
     */
    public void unRegisterLocationListener(IndoorLocationListener listener) {
        LocationService.setLocationListener(null);
    }
}
