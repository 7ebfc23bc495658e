/*
 * Adds area fingerprints, named AP groups and area-to-area connections on top of DbCache.
 * Construction runs the overriding load, which runs the base load and then builds groupsByKey from
 * AP cluster rows and connectionMap from area pairs. Fingerprints are not built during load:
 * getFingerprintsFor and getFingerprintsByMac build them per key on first request, through
 * buildFingerprints, and keep them in fingerprintCache. matchLocation reads that cache directly,
 * and filterByKey reads it through getFingerprintsFor. The cache maps are plain HashMaps that
 * these lookup methods change, and the getters return them directly.
 */
package com.jalrovan.locationservicese.algorithm.cache;

import com.jalrovan.locationservicese.area.AreaPair;
import com.jalrovan.locationservicese.common.Config;
import com.jalrovan.locationservicese.common.JsonLoader;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.common.report.IndoorPosition;
import com.jalrovan.locationservicese.model.AccessPoint;
import com.jalrovan.locationservicese.model.ApCluster;
import com.jalrovan.locationservicese.model.FingerPrint;
import com.jalrovan.locationservicese.model.FingerPrintSample;
import com.jalrovan.locationservicese.model.RemoteDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;

public final class LocationServerCache extends DbCache implements Runnable {
    private final ReadWriteLock lock =  (ReadWriteLock)new ReentrantReadWriteLock();
    /**
     * Alias mapped to a list of RemoteDataSet; null until load finishes.
     */
    private Map groupsByKey;
    /**
     * Maps an area id (also used as the table key) to that area's FingerPrint list. It grows on
     * demand, and nothing in this class removes entries.
     */
    private final Map fingerprintCache = new HashMap();
    /**
     * Maps a first area to the list of areas paired with it. Each pair is stored in one direction
     * only.
     */
    private final HashMap connectionMap = new HashMap();
    private volatile boolean ready = false;

    public LocationServerCache(Map map) {
        // This call dispatches to the override below. Field initializers run after the implicit
        // super() and before this body, so fingerprintCache and connectionMap already exist when
        // load uses them.
        load(map);
    }

    private void loadConnections(JSONArray connectionEntries) {
        Utils.printLog("DBCacheH", "get connection");
        // Pairs (A,B), (A,C), (B,A) give A:[B,C] and B:[A]. A repeated pair adds a duplicate
        // entry, and the reverse direction needs its own pair.
        List areaPairs = JsonLoader.parseAreaPairs(connectionEntries);
        for (Object p : areaPairs) {
            AreaPair pair = (AreaPair) p;
            String area1 = pair.getFirst();
            String area2 = pair.getSecond();

            if (connectionMap.containsKey(area1)) {
                List connectedAreas = (List) connectionMap.get(area1);
                connectedAreas.add(area2);
            }
            else {
                List newConnections = new ArrayList();
                newConnections.add(area2);
                connectionMap.put(area1, newConnections);
            }
        }
    }

    // Merges consecutive samples of the same building, floor and fingerprint id
    // into one fingerprint each; the result is keyed by area id.
    private static Map buildFingerprints(String table) {
        // Samples are walked in order, and a group closes when building, floor or fpid changes.
        // For (b3,F1,A,mac1), (b3,F1,A,mac2), (b3,F1,B,mac3), fingerprint A with mac1 and mac2 is
        // emitted when B arrives, and B is emitted after the loop. Samples with the same key that
        // are not next to each other become separate fingerprints.
        Map result = new HashMap();

        List fps = JsonLoader.loadFingerPrints(table);
        // Returning early here keeps the final flush from producing a fingerprint built from the
        // empty starting values.
        if ( fps == null || fps.size() == 0 ) return result;

        List apList = new ArrayList();
        // currentID, currentFloor and locId identify the group being collected, the variables
        // below hold its metadata, and apList holds its readings. Empty strings mean no group has
        // started yet.
        String currentID = "";
        String tmpUUID = "";
        String tmpFloor = "";
        String currentFloor = "";
        String floorId = "";
        String tmpLoc = "";
        String locId = "";
        String tmpArea = "";
        String areaId = "";
        String refer = "";
        int buildingId = 0;
        byte rssi = 0;
        String bid = "";
        double height = 0;
        double lat = 0;
        double lon = 0;
        double xAxle = 0;
        double yAxle = 0;
        double zAxle = 0;

        for (Object fp : fps) {
            FingerPrintSample fingerPrintSample = (FingerPrintSample) fp;
            tmpLoc = fingerPrintSample.getFpid();
            tmpUUID = String.valueOf(fingerPrintSample.getBuildingId());
            tmpFloor = fingerPrintSample.getFloorNo();
            // Same building and floor: a matching fpid extends the current group; otherwise the
            // group is flushed and a new one starts.
            if (currentID.equalsIgnoreCase(tmpUUID) && currentFloor.equalsIgnoreCase(tmpFloor) ) {
                if (locId.equalsIgnoreCase(tmpLoc)) {
                    // The metadata is overwritten by every sample in the group, so the fingerprint
                    // carries the last sample's position and reference values, not the first
                    // sample's.
                    bid = fingerPrintSample.getFpid();
                    buildingId = fingerPrintSample.getBuildingId();
                    floorId = fingerPrintSample.getFloorNo();
                    height = fingerPrintSample.getHeight();
                    lat = fingerPrintSample.getLatitude();
                    lon = fingerPrintSample.getLongitude();
                    xAxle = fingerPrintSample.getXAxle();
                    yAxle = fingerPrintSample.getYAxle();
                    zAxle = fingerPrintSample.getZAxle();
                    rssi = fingerPrintSample.getRefRssi();
                    refer = fingerPrintSample.getRefMac();
                    tmpArea = fingerPrintSample.getAreaId();
                    areaId = tmpArea;
                    AccessPoint ap = new AccessPoint();
                    ap.setMac(fingerPrintSample.getMac());
                    // If getRssi returns a wider type, the byte cast keeps only the low 8 bits;
                    // 200 would become -56.
                    ap.setRssi((byte) fingerPrintSample.getRssi());
                    apList.add(ap);
                    continue;
                } else {
                    FingerPrint fingerPrint = new FingerPrint();
                    fingerPrint.setFpid(bid);
                    fingerPrint.setHeight(height);
                    fingerPrint.setLatitude(lat);
                    fingerPrint.setLongitude(lon);
                    fingerPrint.setXAxle(xAxle);
                    fingerPrint.setYAxle(yAxle);
                    fingerPrint.setZAxle(zAxle);
                    fingerPrint.setRefMac(refer);
                    fingerPrint.setRefRssi(rssi);
                    fingerPrint.setBuildingId(buildingId);
                    fingerPrint.setFloorNo(floorId);
                    fingerPrint.setAreaId(areaId);
                    // The readings are copied into new AccessPoint objects in a fresh list,
                    // because apList is cleared and reused for the next group.
                    fingerPrint.setApList(new ArrayList());
                    for (Object a : apList) {
                        AccessPoint ap2 = (AccessPoint) a;
                        String macStr = ap2.getMac();
                        byte rssi2 = (byte) ap2.getRssi();
                        AccessPoint apNote = new AccessPoint();
                        apNote.setMac(macStr);
                        apNote.setRssi((byte) rssi2);
                        fingerPrint.addAp(macStr, apNote);
                    }
                    // The flush files the fingerprint under the finished group's areaId; areaId
                    // moves to the new sample only further down.
                    if (result.containsKey(areaId)) {
                        List tmpFps = (List) result.get(areaId);
                        tmpFps.add(fingerPrint);
                    } else {
                        List tmpFps = new ArrayList();
                        tmpFps.add(fingerPrint);
                        result.put(areaId, tmpFps);
                    }

                    apList.clear();

                    bid = fingerPrintSample.getFpid();
                    buildingId = fingerPrintSample.getBuildingId();
                    floorId = fingerPrintSample.getFloorNo();
                    height = fingerPrintSample.getHeight();
                    lat = fingerPrintSample.getLatitude();
                    lon = fingerPrintSample.getLongitude();
                    xAxle = fingerPrintSample.getXAxle();
                    yAxle = fingerPrintSample.getYAxle();
                    zAxle = fingerPrintSample.getZAxle();
                    rssi = fingerPrintSample.getRefRssi();
                    refer = fingerPrintSample.getRefMac();
                    tmpArea = fingerPrintSample.getAreaId();
                    AccessPoint ap = new AccessPoint();
                    ap.setMac(fingerPrintSample.getMac());
                    ap.setRssi((byte)fingerPrintSample.getRssi());
                    apList.add(ap);

                    locId = tmpLoc;
                    areaId = tmpArea;
                    currentID = tmpUUID;
                    currentFloor = tmpFloor;
                    continue;
                }
            } else {
                // This is true only before the first group starts. After that, currentID holds an
                // int building id as a string, which is never "".
                if ( "".equalsIgnoreCase(locId) && "".equalsIgnoreCase(currentID) &&
                        "".equalsIgnoreCase(currentFloor) ) {
                    apList.clear();

                    bid = fingerPrintSample.getFpid();
                    buildingId = fingerPrintSample.getBuildingId();
                    floorId = fingerPrintSample.getFloorNo();
                    height = fingerPrintSample.getHeight();
                    lat = fingerPrintSample.getLatitude();
                    lon = fingerPrintSample.getLongitude();
                    xAxle = fingerPrintSample.getXAxle();
                    yAxle = fingerPrintSample.getYAxle();
                    zAxle = fingerPrintSample.getZAxle();
                    rssi = fingerPrintSample.getRefRssi();
                    refer = fingerPrintSample.getRefMac();
                    tmpArea = fingerPrintSample.getAreaId();
                    AccessPoint ap = new AccessPoint();
                    ap.setMac(fingerPrintSample.getMac());
                    ap.setRssi((byte) fingerPrintSample.getRssi());
                    apList.add(ap);

                    locId = tmpLoc;
                    areaId = tmpArea;
                    currentID = tmpUUID;
                    currentFloor = tmpFloor;
                    continue;
                } else {
                    // The building or floor changed, so the group is flushed the same way as
                    // above.
                    FingerPrint fingerPrint = new FingerPrint();
                    fingerPrint.setFpid(bid);
                    fingerPrint.setHeight(height);
                    fingerPrint.setLatitude(lat);
                    fingerPrint.setLongitude(lon);
                    fingerPrint.setXAxle(xAxle);
                    fingerPrint.setYAxle(yAxle);
                    fingerPrint.setZAxle(zAxle);
                    fingerPrint.setRefMac(refer);
                    fingerPrint.setRefRssi(rssi);
                    fingerPrint.setBuildingId(buildingId);
                    fingerPrint.setFloorNo(floorId);
                    fingerPrint.setAreaId(areaId);
                    fingerPrint.setApList(new ArrayList());

                    for (Object a : apList) {
                        AccessPoint ap2 = (AccessPoint) a;
                        String macStr = ap2.getMac();
                        byte rssi2 = (byte) ap2.getRssi();
                        AccessPoint apNote = new AccessPoint();
                        apNote.setMac(macStr);
                        apNote.setRssi( (byte) rssi2);
                        fingerPrint.addAp(macStr, apNote);
                    }
                    if (result.containsKey(areaId)) {
                        List tmpFps = (List) result.get(areaId);
                        tmpFps.add(fingerPrint);
                    } else {
                        List tmpFps = new ArrayList();
                        tmpFps.add(fingerPrint);
                        result.put(areaId, tmpFps);
                    }

                    apList.clear();
                    bid = fingerPrintSample.getFpid();
                    buildingId = fingerPrintSample.getBuildingId();
                    floorId = fingerPrintSample.getFloorNo();
                    height = fingerPrintSample.getHeight();
                    lat = fingerPrintSample.getLatitude();
                    lon = fingerPrintSample.getLongitude();
                    xAxle = fingerPrintSample.getXAxle();
                    yAxle = fingerPrintSample.getYAxle();
                    zAxle = fingerPrintSample.getZAxle();
                    rssi = fingerPrintSample.getRefRssi();
                    refer = fingerPrintSample.getRefMac();
                    tmpArea = fingerPrintSample.getAreaId();
                    AccessPoint ap = new AccessPoint();
                    ap.setMac(fingerPrintSample.getMac());
                    ap.setRssi((byte) fingerPrintSample.getRssi());
                    apList.add(ap);

                    locId = tmpLoc;
                    areaId = tmpArea;
                    currentID = tmpUUID;
                    currentFloor = tmpFloor;
                }
            }
        }
        // The loop never flushes the group still open when it ends; this emits it. The early
        // return guarantees at least one sample, so a group is open here.
        FingerPrint fingerPrint = new FingerPrint();
        fingerPrint.setFpid(bid);
        fingerPrint.setHeight(height);
        fingerPrint.setLatitude(lat);
        fingerPrint.setLongitude(lon);
        fingerPrint.setXAxle(xAxle);
        fingerPrint.setYAxle(yAxle);
        fingerPrint.setZAxle(zAxle);
        fingerPrint.setRefMac(refer);
        fingerPrint.setRefRssi(rssi);
        fingerPrint.setBuildingId(buildingId);
        fingerPrint.setFloorNo(floorId);
        fingerPrint.setAreaId(areaId);
        fingerPrint.setApList(new ArrayList());

        for (Object a : apList) {
            AccessPoint ap2 = (AccessPoint) a;
            String macStr = ap2.getMac();
            byte rssi2 = (byte) ap2.getRssi();
            AccessPoint apNote = new AccessPoint();
            apNote.setMac(macStr);
            apNote.setRssi((byte) rssi2);
            fingerPrint.addAp(macStr, apNote);
        }
        if (result.containsKey(areaId)) {
            List tmpFps = (List) result.get(areaId);
            tmpFps.add(fingerPrint);
        } else {
            List tmpFps = new ArrayList();
            tmpFps.add(fingerPrint);
            result.put(areaId, tmpFps);
        }
        apList.clear();

        return result;
    }

	/**
	 * This reads only fingerprintCache. An area whose fingerprints have not yet been built by
	 * getFingerprintsFor or getFingerprintsByMac gets the fallback result, even if its table holds
	 * data.
	 */
	@Override
	public final String matchLocation(IndoorPosition position) {
		// Without cached fingerprints for this area id, the result is building id + floor number +
		// "100". For example, floor "B" in building 3 gives "3B100".
		List list = (List) fingerprintCache.get(position.getAreaId());
		String retStr = "";
		if ((list == null) || (list.size() == 0)) {
			retStr = String.valueOf(position.getBuildingId() + position.getFloorNo() + "100");
		} else {
			double tmpDst = Double.MAX_VALUE;
			double x = position.getX();
			double y = position.getY();
			int buildingId = position.getBuildingId();
			String floorNo = position.getFloorNo();

			for (Object anObject : list) {
				FingerPrint fingerPrint = (FingerPrint) anObject;
				int fingerPrintBuildingId = fingerPrint.getBuildingId();
				String fingerPrintFloorNo = fingerPrint.getFloorNo();

				// Only fingerprints of the same building and floor count. If nothing passes, the
				// result stays "".
				if (buildingId == fingerPrintBuildingId && fingerPrintFloorNo.equals(floorNo)) {
					double xTemp = fingerPrint.getXAxle();
					double yTemp = fingerPrint.getYAxle();

					// Euclidean distance in the x/y plane; z is ignored. Because the test is
					// strict, the earliest of equally close fingerprints wins. From (0,0), one
					// fingerprint at (3,4) with distance 5 and another at (1,1) with distance
					// about 1.41, the second one's area id is returned.
					double dst = Math.sqrt(Math.pow(xTemp - x, 2) + Math.pow(yTemp - y, 2));
					if (dst < tmpDst) {
						tmpDst = dst;
						retStr = fingerPrint.getAreaId();
					}
				} else {
					continue;
				}
			}
		}
		return retStr;
	}

	/**
	 * Collects cached fingerprints, from each key in keysList, whose reference MAC matches apMac.
	 * Missing keys are built on demand.
	 */
	@Override
	public final List getFingerprintsFor(String apMac, List keysList) {
		List fps = new ArrayList();
		// Each key names both the table to build from and the area id kept from it. Groups for
		// other areas in that table are dropped. A build without the key's area is not cached, so
		// it is retried on the next call.
		for (Object theKey : keysList) {
			String aKey = (String) theKey;
			if (!fingerprintCache.containsKey(aKey)) {
				Map newFps = buildFingerprints(aKey);
				if (newFps == null || newFps.get(aKey) == null) continue;

				Utils.printLog("DBCacheH", "Get FP by max AP. " + aKey + " not exists in the memory,add it");
				Utils.writeLog("Get FP by max AP. " + aKey + " not exists in the memory,add it");
				fingerprintCache.put(aKey, newFps.get(aKey));
			}
			for (Object fp : (List) fingerprintCache.get(aKey)) {
				FingerPrint fingerPrint = (FingerPrint) fp;
				String fingerPrintMAC = fingerPrint.getRefMac();
				// This matches when refMac equals apMac ignoring case, or when refMac contains
				// apMac as a case-sensitive substring. So "aa:bb" matches "AA:BB", and a longer
				// refMac that includes apMac exactly also matches.
				if ( fingerPrintMAC.equalsIgnoreCase(apMac) || fingerPrintMAC.contains(apMac) ) {
					fps.add(fingerPrint);
				}
			}
		}
		return fps;
	}

	@Override
	public final Map getFingerprintMap() {
       // Callers get the live map, so they see entries the lookup methods add later.
       return fingerprintCache;
    }

	@Override
	public final void load(Map map) {
		// The base load runs first so the zones, cells, AP names and range index are in place
		// before the cluster and connection tables are read.
		super.load(map);

		ready = false;
		JSONArray cellmacs = (JSONArray) map.get(Config.areaClusterTable);
		List groups = JsonLoader.parseApClusters(cellmacs);
		Map group_map = new HashMap<>();
		Map group_array = new HashMap();

		// Cluster rows are bucketed by name; each name becomes one RemoteDataSet below.
		for (Object group : groups) {
			ApCluster apCluster = (ApCluster) group;
			String key = apCluster.getName();
			if (group_array.containsKey(key)) {
				List tgl = (List) group_array.get(key);
				tgl.add(apCluster);
			} else {
				List tgl = new ArrayList();
				tgl.add(apCluster);
				group_array.put(key, tgl);
			}
		}

		// For each name, alias and name come from the first row, url is set to the alias, and
		// items hold the MAC and RSSI of every row. For example, rows (n1,a), (n1,a), (n2,a) give
		// bucket a = [n1 with 2 APs, n2 with 1 AP]. The order inside a bucket follows HashMap
		// iteration, so it is not fixed.
		Iterator iterator = group_array.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			List gal = (List) entry.getValue();
			RemoteDataSet remoteDataSet = new RemoteDataSet();
			ApCluster apCluster = (ApCluster) gal.get(0);

			remoteDataSet.setAlias(apCluster.getAlias());
			remoteDataSet.setName(apCluster.getName());
			String url = apCluster.getAlias();
			remoteDataSet.setUrl(url);

			List apsList = new ArrayList();
			for (Object aGal : gal) {
				ApCluster apCluster1 = (ApCluster) aGal;
				AccessPoint ap = new AccessPoint();
				ap.setMac(apCluster1.getAccessPointMac());
				ap.setRssi((byte) apCluster1.getRssi());
				apsList.add(ap);
			}

			remoteDataSet.setItems(apsList);
			// Only the first row's alias decides the bucket, even if later rows with the same name
			// carry other aliases.
			if (group_map.containsKey(apCluster.getAlias())) {
				List groupList = (List) group_map.get(apCluster.getAlias());
				groupList.add(remoteDataSet);
			} else {
				List groupsForKey = new ArrayList();
				groupsForKey.add(remoteDataSet);
				group_map.put(apCluster.getAlias(), groupsForKey);
			}
		}
		// groupsByKey is replaced as a whole on each load.
		groupsByKey = group_map;

		JSONArray pairsArray = (JSONArray) map.get(Config.connectionTable);
		// Connections are loaded last and appended to connectionMap, which this method does not
		// clear.
		loadConnections(pairsArray);

		Utils.printLog("DBCacheH", "Location server is ready");
	}

	@Override
	public final List filterByKey(String rssiKey, List sampleAps) {
		List list = new ArrayList();
		List cells = getFingerprintsFor(rssiKey, sampleAps);
		// With no matches the result is an empty list, never null.
		if (cells == null || cells.size() == 0) return list;

		for (Object cellObject : cells) {
			FingerPrint fingerPrint = (FingerPrint) cellObject;
			if ( sampleAps.contains(fingerPrint.getAreaId()) ) {
				list.add(fingerPrint);
			}
		}
		return list;
	}

	@Override
	public final Map getCellMap() {
		return groupsByKey;
	}

	@Override
	public final HashMap getConnections() {
		return connectionMap;
	}

    @Override
	public final List getFingerprintsByMac(String apMac, List areaList) {
		List result = new ArrayList();
		for ( Object theAreaObject : areaList ) {
			String theAreaKey = (String) theAreaObject;
			if (!fingerprintCache.containsKey(theAreaKey)) {
				Utils.printLog("DBCacheH", "Start loading data");
                Map map = buildFingerprints(theAreaKey);
                // An area whose table yields no fingerprints for that area is skipped without
                // being cached, so it is built again on the next call.
                if ( map == null || map.get(theAreaKey) == null) continue;
                Utils.printLog("DBCacheH", "Get FP. " + theAreaKey + " not exists in mem, add it");
				Utils.writeLog("Get FP. " + theAreaKey + " not exists in mem, add it");
                fingerprintCache.put(theAreaKey, map.get(theAreaKey));
            }

			for (Object fp : (List) fingerprintCache.get(theAreaKey)) {
				FingerPrint fingerPrint = (FingerPrint) fp;
				for ( Object ap : fingerPrint.getApList()) {
					String mac = ((AccessPoint)ap).getMac();
					if ( mac.equalsIgnoreCase(apMac) ){
						result.add(fingerPrint);
						// Stopping at the first matching reading adds a fingerprint once per area
						// key, even when several of its readings share the MAC. A key listed twice
						// in areaList still adds its fingerprints twice.
						break;
					} else {
						continue;
					}
				}
			}
		}
        return result;
    }
}
