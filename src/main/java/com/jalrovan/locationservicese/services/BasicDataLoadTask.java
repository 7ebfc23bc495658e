/*
 * Loads the gzip-compressed JSON file basic_data from the service's data folder on a background
 * thread and maps its seven arrays to table keys from Config. It then installs a fingerprint
 * positioner built from that map as the service's locationEngine. Until that assignment the
 * service's scan receiver treats the engine as not ready and keeps requesting scans.
 */
package com.jalrovan.locationservicese.services;

import android.os.AsyncTask;

import com.jalrovan.locationservicese.algorithm.cache.LocationServerCache;
import com.jalrovan.locationservicese.fingerprint.FingerprintLocationAlgorithm;
import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

final class BasicDataLoadTask extends AsyncTask {
    final LocationService service;

    BasicDataLoadTask(LocationService locationService) {
        super();
        this.service = locationService;
    }

    private Void loadBasicData() {
        try {
            Map map = new HashMap();
            Utils.printLog("LocationService", "Loading from file");
            // The path is built from the static dataDir and dataFolder of LocationService, so both
            // must be set before execute is called.
            FileInputStream in = new FileInputStream(new File(LocationService.dataDir + "/" + LocationService.dataFolder, "/basic_data"));
            InputStream input = new GZIPInputStream(in);
            InputStreamReader reader = new InputStreamReader(input);
            BufferedReader br = new BufferedReader(reader);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int ch;

            // Bytes are read straight from the decompressing stream, so the whole file is held in
            // memory before it is decoded as UTF-8.
            while ((ch = input.read()) != -1) {
                output.write(ch);
            }
            // A parse failure or a missing key is only printed. Keys put before it stay in the
            // map, and the engine is still created from that partial map.
            try {
                JSONObject basic_data = new JSONObject(new String(output.toByteArray(), "utf-8"));
                JSONArray ar = basic_data.getJSONArray("aa");
                JSONArray ac = basic_data.getJSONArray("ac");
                JSONArray am = basic_data.getJSONArray("am");
                JSONArray be = basic_data.getJSONArray("be");
                JSONArray bi = basic_data.getJSONArray("bi");
                JSONArray bw = basic_data.getJSONArray("bw");
                JSONArray cn = basic_data.getJSONArray("cn");
                map.put(Config.allApTable, ar);
                map.put(Config.areaClusterTable, ac);
                map.put(Config.apMacKey,am);
                map.put(Config.buildingExpTable, be);
                System.out.println("be:" + be);
                map.put(Config.buildingInfoTable,bi);
                map.put(Config.buildingWorksTable, bw);
                map.put(Config.connectionTable, cn);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                input.close();
                br.close();
            }

            service.locationEngine = new FingerprintLocationAlgorithm(new LocationServerCache(map));
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadBasicData();
    }
}
