/*
 * Turns one WiFi measurement report into an indoor position. locate filters readings by
 * Config.minRssi and sorts them. It drops readings whose MAC the cache does not know and asks
 * FloorEstimator for a building-and-ranges key. It then keeps only readings that have fingerprints
 * in those ranges and passes them to locateInFloor, which by default delegates to the subclass's
 * computePosition. The result is smoothed by the device's AreaAverager, passed to its SpeedFilter
 * (both from the shared PositionerRegistry), and finally emended against the fingerprint map; a
 * stage that finds nothing makes locate return null.
 */
package com.jalrovan.locationservicese.algorithm;

import com.jalrovan.locationservicese.algorithm.cache.DbCache;
import com.jalrovan.locationservicese.fingerprint.area.FloorEstimator;
import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.common.report.MeasurementReport;
import com.jalrovan.locationservicese.model.AccessPoint;
import com.jalrovan.locationservicese.model.AreaCluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Infrastructure for positioning.
 * Provides keeping of previous calculated positions and state data.
 */
public abstract class AbstractPositioner {
    /**
     * Share of filtered APs known to the database, set by the latest locate call that reached
     * calculateRate; it is 0 before then.
     */
    protected double rate = 0;
    protected PositionerRegistry positionerRegistry;
    protected DbCache database;
    protected FloorEstimator floorEstimator; /*边界确定*/

    public abstract IndoorPosition computePosition();

    /**
     * Removes, in place, each AP whose MAC is not among the database's AP names, and returns the
     * survivors over the original count. For example, 8 APs with 6 known gives 0.75. An empty list
     * gives 0.0/0.0, which is NaN.
     */
    private double calculateRate(List polyAPs) {
        List avalableAP = this.database.getApNames();
        int beforeRemoveSize = polyAPs.size();
        Iterator iterator = polyAPs.iterator();
        String mac;
        while (iterator.hasNext()) {
            mac = ((AccessPoint) iterator.next()).getMac();
            if (!avalableAP.contains(mac)) {
                Utils.writeLog(mac + " removed");
                iterator.remove();
            }
        }
        Utils.writeLog("before:" + beforeRemoveSize + ",after:" + polyAPs.size());
        return ((double) polyAPs.size()) / ((double) beforeRemoveSize);
    }

    /**
     * Remove the AP that does not match the clueMacs
     */
    private void removeUnmatched(List rawAPs, List clueMacs) {
        // Keeps an AP only when the database has at least one fingerprint for its MAC within the
        // given range ids; a null or empty lookup drops it. The list passed in is modified.
        Iterator iterator = rawAPs.iterator();
        while (iterator.hasNext()) {
            String mac = ((AccessPoint) iterator.next()).getMac();
            List tmp = this.database.getFingerprintsByMac(mac, clueMacs);
            if (tmp == null || tmp.size() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * With a null cache, database, positionerRegistry and floorEstimator all stay null, so locate
     * requires a non-null cache.
     */
    public AbstractPositioner(DbCache dbCache) {
        if (dbCache != null) {
            this.database = dbCache;
            this.positionerRegistry = PositionerRegistry.getInstance();
            this.floorEstimator = new FloorEstimator();
        }
    }

    /**
     * Passes the AP measurement to positioning engine
     */
    public final IndoorPosition locate(MeasurementReport measurements) {
        Utils.printLog("LocationServer", "calculate position");
        Utils.writeLog("Calculate position");
        // The report is stamped with the current time here, replacing any timestamp the caller
        // set.
        measurements.setTimestamp(System.currentTimeMillis());
        List tmpWifiList = Arrays.asList(measurements.getEntries());
        if (tmpWifiList.isEmpty()) {
            Utils.printLog("LocationServer", "empty measurement, return");
            Utils.writeLog("empty measurement, return");
            return null;
        }
        String mId = measurements.getMtid();
        // Copied because Arrays.asList returns a fixed-size list, while later steps remove
        // elements.
        List wifiModel = new ArrayList(tmpWifiList);
        List rawModel = Utils.filterAP(wifiModel, Config.minRssi);
        // filterAp and, later, ap are separate copies of rawModel. filterAp is sorted and pruned
        // for floor estimation, while ap starts again from the filtered readings for in-floor
        // positioning.
        List filterAp = new ArrayList(rawModel);
        // There is one AreaAverager per mtid, reused across calls, so smoothing state carries over
        // between reports. Its connection graph is reloaded from the current cache on every call.
        AreaAverager areaAverager = this.positionerRegistry.getAreaCalculator(mId);
        areaAverager.setDatabase(this.database);
        Collections.sort(filterAp);
        Utils.seqedAP(filterAp);
        AreaCluster floorsCluater = (AreaCluster) this.database.getSignalGroups().get(0);
        if (floorsCluater != null) {
            this.rate = calculateRate(filterAp);
            Utils.printLog("LocationServer", "rate:" + this.rate);    //系统log 打印 rate
            StringBuilder builder = new StringBuilder();
            builder.append("APs which in DB FingerPrint_allap :\n");
            Iterator iterator = filterAp.iterator();
            while (iterator.hasNext()) {
                builder.append("\t");
                builder.append(iterator.next());
                if (iterator.hasNext()) {
                    builder.append("\n");
                }
            }
            String str = "LocationServer";
            Utils.printLog(str, builder.toString());
            Utils.writeLog(builder.toString());
            // The key has the form building_ranges. For example, "B1_r3,r4" gives bid B1 and
            // ranges [r3, r4]. Only the text before the first underscore becomes the bid, and a
            // key without an underscore throws on the next split.
            String knowledgeId = this.floorEstimator.estimateFloor(this.database, floorsCluater, filterAp, Config.useFingerprint, Config.useSeq, Config.useCluster);
            Utils.printLog("LocationServer", "==================final bid and ranges == " + knowledgeId);
            Utils.writeLog("==================final bid and ranges == " + knowledgeId);
            if (knowledgeId == null) {
                return null;
            }
            String bid = knowledgeId.split("_")[0];
            String ranges = knowledgeId.split("_")[1];
            List prp_range = new ArrayList();
            int i = 0;
            // Copies the comma-separated range ids in order; the split is recomputed on each pass.
            while (i < ranges.split(",").length) {
                prp_range.add(ranges.split(",")[i]);
                i++;
            }
            Utils.printLog("LocationServer", "bid == " + bid);
            Utils.writeLog("bid == " + bid);
            List ap = new ArrayList(rawModel);
            // RSSI offsets are applied only to this copy, which is used for in-floor positioning,
            // not to the readings used for floor estimation.
            Utils.offsetRSSI(ap);
            removeUnmatched(ap, prp_range);
            if (ap.isEmpty()) {
                Utils.printLog(str, "The measurement wasn't found in the floor " + bid);
                Utils.writeLog("The measurement wasn't found in the floor " + bid);
                return null;
            }
            IndoorPosition position = locateInFloor(ap, bid, prp_range);
            if (position == null) {
                Utils.printLog(str, "null position report");
                Utils.writeLog("null position report");
                return null;
            }
            // The map name is looked up by building id and floor number concatenated, the same
            // joined form AreaAverager uses as its bid.
            position.setMapName(this.database.cellKeyFor(position.getBuildingId() + position.getFloorNo()));
            position.setDeviceId(measurements.getMtid());
            position.setSourceType(measurements.getSequenceId());
            // The remark holds the current time; the altitude comes from the building below. If
            // averaging returns null, the method returns null.
            position.setRemark(Utils.getCurTime());
            IndoorPosition prPosition = areaAverager.average(position);
            if (prPosition != null) {
                // Only x, y, area id, building id, longitude and altitude come from the averaged
                // report and its zone. Floor number, map name, device id, source type and remark
                // keep the values set for this computation.
                position.setX(prPosition.getX());
                position.setY(prPosition.getY());
                position.setAreaId(prPosition.getAreaId());
                // Each zoneById lookup uses the averaged report's building id, not the one computed
                // in this call.
                position.setBuildingId(this.database.zoneById(prPosition.getBuildingId()).getBuildingId());
                position.setLongitude(this.database.zoneById(prPosition.getBuildingId()).getLongitude());
                position.setAltitude(this.database.zoneById(prPosition.getBuildingId()).getHigh());
                // The position becomes the averager's reference, then goes to the device's
                // SpeedFilter. Whatever the filter call returns is discarded, and the caller
                // receives the result of EmendPositionByFingerPrint.
                areaAverager.setReference(position);
                this.positionerRegistry.getTracker(mId).filter(position, System.currentTimeMillis());
                return Utils.EmendPositionByFingerPrint(position, this.database.getFingerprintMap());
            }
            Utils.printLog(str, "pr null");
            Utils.writeLog("pr null");
            return null;
        } else {
            Utils.printLog("LocationServer", "Building null, return");
            Utils.writeLog("Building null, return");
            return null;
        }
    }

    /**
     * Read after locate to see how much of the scan matched the database; the value is the one
     * from the most recent calculateRate call.
     */
    public final double getRate() {
        return this.rate;
    }

    /**
     * The default ignores the readings, bid and ranges and returns computePosition(); subclasses
     * can override it to use them.
     */
    public IndoorPosition locateInFloor(List rawWifiModel,String floor, List clue){
        return computePosition();
    }
}
