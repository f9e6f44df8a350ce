/*
 * Plain data carrier for one ad request's outcome. It holds the request-level result, duration and
 * error, the source and mediation that served the request, and each network attempt in order.
 */
package com.drateno.mas.analytics.model;

import com.drateno.mas.Yodo1Mas;

import java.util.List;

/**
 * The result of one ad request under one mediation, with the waterfall of network attempts, as
 * Yodo1MasAdRequestTrackUtil turns it into the request V2 event.
 */
public class Yodo1MasAdRequestResultInfo {
    public boolean isMaxMediation;
    public String mediationName;
    public String mediationUnitId;
    public Yodo1Mas.AdType adType;
    public String adResult;
    public long adDuration;
    public String adErrorCode;
    public String adErrorMessage;
    public String adCurrentSource;
    public String adCurrentMediation;
    /**
     * Null until assigned, since the field has no initializer.
     */
    public List<Yodo1MasWaterfallInfo> waterfallInfoList;

    public static class Yodo1MasWaterfallInfo {
        public String adNetwork;
        public String mediation;
        public String placement_id;
        public long duration;
        public String result;
        public String errorCode;
        public String errorMessage;
    }
}
