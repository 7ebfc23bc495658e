package com.jalrovan.locationservicese.algorithm;

import com.jalrovan.locationservicese.algorithm.cache.DbCache;
import com.jalrovan.locationservicese.common.Utils;
import com.jalrovan.locationservicese.common.report.IndoorPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Calculates location estimation based on previous position report and current report.
 * Result position can be smoothed average or current position if new floor is detected.
 */
public final class AreaAverager {
    /** Counter for received reports*/
    private final AtomicInteger counter = new AtomicInteger(0);

    //记录上次的false，和true
    private IndoorPosition lastAbnormal, lastNormal;
    private String lastAbnormalBid, lastNormalBid;
    /**
     * Capacity 1: a queue can hold at most one pending report, so each offer that succeeds is
     * drained by the same call.
     */
    private final LinkedBlockingQueue pendingReports = new LinkedBlockingQueue(1);
    private final LinkedBlockingQueue pendingBids = new LinkedBlockingQueue(1);
    private HashMap areaGraph;

    private IndoorPosition reference;



    /**
     * With flag true, position is accepted as the new normal state. With flag false, position is
     * accepted only if its area is lastAbnormal's area or one connected to it in areaGraph.
     * Otherwise it becomes the new lastAbnormal and null is returned, so a jump outside the
     * connected area needs two consecutive reports.
     */
    private IndoorPosition updateState(IndoorPosition position, boolean flag) {
        if (flag) {
            if (lastNormal != null) {
                Utils.printLog("ConnectAreaAverage", "Normal: " + lastNormal.getAreaId() + " X: " + lastNormal.getX() + " Y : " + lastNormal.getY());
            }
            if (position != null) {
                lastAbnormal = null;
                lastNormal = position;
            }
        } else if (position != null) {
            if (lastAbnormal != null) {
                Utils.printLog("ConnectAreaAverage", "Abnormal: " + lastAbnormal.getAreaId() + " X: " + lastAbnormal.getX() + " Y : " + lastAbnormal.getY());
            }
            if (lastAbnormal != null) {
                String areaId = lastAbnormal.getAreaId();
                List areas = (List) areaGraph.get(areaId);
                if (areas == null) {
                    areas = new ArrayList();
                }
                // A copy, so the area's own id is not added to the loaded connections.
                areas = new ArrayList(areas);
                areas.add(areaId);
                if (areas.contains(position.getAreaId())) {
                    lastNormal = position;
                    lastAbnormal = null;
                } else {
                    lastAbnormal = position;
                    Utils.printLog("ConnectAreaAverage", "prpt range not in areas");
                    position = null;
                }
            } else {
                lastAbnormal = position;
                Utils.printLog("ConnectAreaAverage", "anomal position null");
                Utils.writeLog("anomal position null");
                position = null;
            }
        }
        return position;
    }

    /**
     * Averages only the reports whose area id is among the most frequent ones. Sums go into
     * longs and are rounded at each step, and the division is integer division. Example: x values
     * 3.4 and 4.4 round to a running sum of 8, and 8 / 2 gives 4.0. Building id and floor number
     * come from the first report. Returns null when no report matches.
     */
    private static IndoorPosition averageReports(List list) {
        IndoorPosition position = new IndoorPosition();
        position.setBuildingId(((IndoorPosition) list.get(0)).getBuildingId());
        position.setFloorNo(((IndoorPosition) list.get(0)).getFloorNo());
        ArrayList calcList = new ArrayList();
        IndoorPosition indoorPosition = new IndoorPosition();
        List mostBid = mostFrequentKeys(countBids(list));
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            IndoorPosition item = (IndoorPosition) iterator.next();
            Iterator iterator2 = mostBid.iterator();
            while (iterator2.hasNext()) {
                String amostBid = (String) iterator2.next();
                if (amostBid != null && item.getAreaId() != null && amostBid.equals(item.getAreaId())) {
                    calcList.add(item);
                }
            }
        }
        long x = 0;
        long y = 0;
        long acc = 0;
        Iterator iterator3 = calcList.iterator();
        while (iterator3.hasNext()) {
            IndoorPosition calcPos = (IndoorPosition) iterator3.next();
            x = (long) Math.round(x + calcPos.getX());
            y = (long) Math.round(y + calcPos.getY());
            acc = (long) Math.round(acc + calcPos.getAccuracy());
        }
        if (calcList.size() == 0) {
            Utils.printLog("ConnectAreaAverage", "range position list size 0");
            indoorPosition = null;
        } else {
            double averageX = (double) (x / (long) calcList.size());
            double averageY = (double) (y / (long) calcList.size());
            double averageAcc = (double) (acc / (long) calcList.size());
            indoorPosition.setX(averageX);
            indoorPosition.setY(averageY);
            indoorPosition.setAccuracy(averageAcc);
            indoorPosition.setBuildingId(position.getBuildingId());
            indoorPosition.setFloorNo(position.getFloorNo());
            indoorPosition.setAreaId(((IndoorPosition) list.get(0)).getAreaId());
        }
        return indoorPosition;
    }

    /**
     * A single report in the connected range passes through unchanged. Any other case is averaged.
     */
    private static IndoorPosition selectPosition(List positions,boolean flag){
        IndoorPosition preferPosition;
        if(flag){
            if(positions.size() == 1){
                Utils.printLog("ConnectAreaAverage","one report");
                preferPosition = (IndoorPosition) positions.get(0);
            }else{
                preferPosition = averageReports(positions);
                Utils.printLog("ConnectAreaAverage","multi reports");
            }
        }else{
            preferPosition = averageReports(positions);
            Utils.printLog("ConnectAreaAverage","type false");
            Utils.writeLog("type false");
        }
        return preferPosition;
    }

    /**
     * Returns every key that shares the highest count, so ties give more than one key. Example:
     * {A:2, B:2, C:1} gives [A, B]. An empty map gives an empty list.
     */
    private static List mostFrequentKeys(HashMap bids) {
        List tempList = new ArrayList();
        Integer tempMax = Integer.valueOf(-1);
        Iterator iterator = bids.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            tempMax = tempMax > (Integer) entry.getValue() ? tempMax : (Integer) entry.getValue();
        }
        Iterator iterator1 = bids.entrySet().iterator();
        while (iterator1.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator1.next();
            String keyArea = (String) entry.getKey();
            if (tempMax.equals((Integer) entry.getValue())) {
                tempList.add(keyArea);
            }
        }
        return tempList;
    }

    /**
     * Returns [Boolean, List]. The list holds true plus the reports whose area is prPos's area
     * or connected to it, when any exist. Otherwise it holds false plus all the other reports.
     * With a null prPos, every area key in areaGraph counts as in range.
     */
    private List splitByRange(List ps, IndoorPosition prPos) {
        ArrayList ranges;
        List list = new ArrayList(2);
        List prpRanges;
        if (prPos == null) {
            prpRanges = new ArrayList();
            for (Object item : areaGraph.keySet()) {
                prpRanges.add((String) item);
            }
        } else {
            prpRanges = (List) areaGraph.get(prPos.getAreaId());
            if (prpRanges == null) {
                prpRanges = new ArrayList();
            }
            prpRanges = new ArrayList(prpRanges);
            prpRanges.add(prPos.getAreaId());
        }
        ranges = new ArrayList(1);
        ArrayList matchs = new ArrayList(1);
        Iterator iterator = ps.iterator();
        while (iterator.hasNext()) {
            IndoorPosition p = (IndoorPosition) iterator.next();
            if (!prpRanges.contains(p.getAreaId())) {
                matchs.add(p);
            } else {
                ranges.add(p);
            }
        }
        if (ranges.size() > 0) {
            list.add(Boolean.valueOf(true));
            list.add(ranges);
        } else {
            list.add(Boolean.valueOf(false));
            list.add(matchs);
        }
        return list;
    }


    private static HashMap countBids(List positions) {
        HashMap tempMap = new HashMap();
        Iterator iterator = positions.iterator();
        while (iterator.hasNext()) {
            IndoorPosition p = (IndoorPosition) iterator.next();
            String key = p.getAreaId();
            if (!tempMap.containsKey(key)) {
                tempMap.put(key, 1);
            } else {
                tempMap.put(key, ((Integer) tempMap.get(key)) + 1);
            }

        }
        return tempMap;
    }

    /**
     * The bid is building id and floor number joined as a string. A report with the same bid as
     * lastNormalBid is accepted at once. A different bid is held as lastAbnormalBid and null is
     * returned; it is accepted only when the next report carries that same bid. A third, different
     * bid replaces the held one.
     */
    private IndoorPosition calculateBid(IndoorPosition position) {
        boolean flag = pendingBids.offer(position);
        if (pendingBids.size() != 1 && flag) {
            Utils.printLog("ConnectAreaAverage", "Calculate position return null");
            return null;
        }
        IndoorPosition indoorPosition;
        List bids = new ArrayList();
        pendingBids.drainTo(bids);
        ArrayList reportBids = new ArrayList();
        Iterator iterator = bids.iterator();
        while (iterator.hasNext()) {
            IndoorPosition p = (IndoorPosition) iterator.next();
            reportBids.add(p.getBuildingId() + p.getFloorNo());
        }
        // A drained batch is used only if every report in it has the same bid.
        String targetBid = (String) reportBids.get(0);
        Iterator bidIterator = reportBids.iterator();
        while (bidIterator.hasNext()) {
            if (!((String) bidIterator.next()).equals(targetBid)) {
                Utils.printLog("ConnectAreaAverage", "bidi not equal to bid0, return");
                indoorPosition = null;
                return indoorPosition;
            }
        }
        // lastNormalBid is set by the first average() call. While it is null (that call gave no
        // position), the first bid is held like any new one.
        if (targetBid.equals(lastNormalBid)) {
            List split = splitByRange(bids, lastNormal);
            boolean writeBl = (Boolean) split.get(0);
            List pp = (List) split.get(1);
            indoorPosition = updateState(selectPosition(pp, writeBl), writeBl);
            lastNormalBid = targetBid;
            lastAbnormalBid = null;
            Utils.printLog("ConnectAreaAverage", "normal bid equals bid0");
            return indoorPosition;
        }
        if (lastAbnormalBid == null) {
            lastAbnormalBid = targetBid;
            Utils.printLog("ConnectAreaAverage", "anomal bid null");
            return null;
        } else if (lastAbnormalBid.equals(targetBid)) {
            List split = splitByRange(bids, lastNormal);
            boolean writeBl = (Boolean) split.get(0);
            List pp = (List) split.get(1);
            indoorPosition = updateState(selectPosition(pp, writeBl), writeBl);
            lastAbnormalBid = null;
            lastNormalBid = targetBid;
            Utils.printLog("ConnectAreaAverage", "anomal bid equals bid0");
            return indoorPosition;
        }else{
            indoorPosition = null;
            lastAbnormalBid = targetBid;
            Utils.printLog("ConnectAreaAverage","anomal bid not equal to bid0");
            Utils.writeLog("anomal bid not equal to bid0");
        }
        return indoorPosition;
    }

    /**
     * Only the very first call (counter 0) seeds lastNormal and lastNormalBid directly from the
     * report. Every later call goes through the bid state machine in calculateBid.
     */
    public final IndoorPosition average(IndoorPosition position){
        int num = this.counter.getAndIncrement();
        Utils.printLog("ConnectAreaAverage","num == "+num);
        Utils.writeLog("num == "+num);
        IndoorPosition indoorPosition;
        boolean flag;
        ArrayList reports;
        if(num == 0||num <=0){
            indoorPosition= null;
            flag = this.pendingReports.offer(position);
            if(this.pendingReports.size() == 1 || !flag){
                reports = new ArrayList();
                this.pendingReports.drainTo(reports);
                indoorPosition = averageReports(reports);
                if(indoorPosition != null){
                    this.lastNormal = indoorPosition;
                    this.lastNormalBid = indoorPosition.getBuildingId()+indoorPosition.getFloorNo();
                }
            }
        }else{
            indoorPosition = calculateBid(position);
        }

        return indoorPosition;
    }

    /**
     * The connection graph maps an area id to the list of area ids reachable from it.
     */
    public final void setDatabase(DbCache dbCache) {
        this.areaGraph = dbCache.getConnections();
    }

    public final void setReference(IndoorPosition reference) {
        this.reference = reference;
    }

}
