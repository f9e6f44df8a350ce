/*
 * Builds and records ad-load tracking data. getYodo1MediationAdRequestResult turns one network
 * load outcome into a Yodo1MasAdRequestResultInfo with a single waterfall entry. trackAdRequest
 * folds such results into a JSON object that the caller keeps and passes back on each call,
 * appending mediation and waterfall entries. On the final call it fills in the summary fields,
 * sends a copy to Yodo1MasDataAnalytics.trackAdRequestV2 and returns null, so the next load starts
 * fresh. printNetworkLoadFailedCallback only logs the first waterfall entry of a result.
 */
package com.drateno.mas.utils;

import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.Yodo1MasLog;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Yodo1MasAdRequestTrackUtil {
    private static final String TAG = "Yodo1MasAdRequestTrackU";
    public static final String AD_REQUEST_V2_DRATENO_MEDIATION = "DRATENO";  // 使用 DRATENO 作为聚合平台

    /**
     * Describes a single network load under the DRATENO mediation, so the waterfall always has
     * exactly one entry. adCurrentSource is set only on success, so a failed load reports no
     * source.
     */
    public static Yodo1MasAdRequestResultInfo getYodo1MediationAdRequestResult(Yodo1Mas.AdType adType, String networkName, String adUnitId, boolean isSuccess,
                                                                               long duration, String errorCode, String errorMessage) {
        // isMaxMediation is false, so on the final call trackAdRequest computes this result's
        // mediation duration itself instead of using adDuration.
        Yodo1MasAdRequestResultInfo adRequestResultInfo = new Yodo1MasAdRequestResultInfo();
        adRequestResultInfo.isMaxMediation = false;
        adRequestResultInfo.mediationName = Yodo1MasAdRequestTrackUtil.AD_REQUEST_V2_DRATENO_MEDIATION;
        adRequestResultInfo.adType = adType;
        // The result text comes from the AdResult enum names, the same values the waterfall entry
        // uses below.
        adRequestResultInfo.adResult = isSuccess ? Yodo1MasDataAnalytics.AdResult.SUCCESS.name : Yodo1MasDataAnalytics.AdResult.FAIL.name;
        adRequestResultInfo.adCurrentMediation = Yodo1MasAdRequestTrackUtil.AD_REQUEST_V2_DRATENO_MEDIATION;
        adRequestResultInfo.mediationUnitId = adUnitId;
        adRequestResultInfo.adErrorCode = errorCode;
        adRequestResultInfo.adErrorMessage = errorMessage;
        if (isSuccess) {
            adRequestResultInfo.adCurrentSource = networkName;
        }

        // waterfalls
        List<Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo> waterfallInfoList = new ArrayList<>(1);
        // DRATENO
        Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo waterfallInfo = new Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo();
        waterfallInfo.adNetwork = networkName;
        waterfallInfo.placement_id = adUnitId;
        // The duration passed in is stored only on the waterfall entry; the result's own
        // adDuration is left untouched here.
        waterfallInfo.duration = duration;
        waterfallInfo.result = isSuccess ? Yodo1MasDataAnalytics.AdResult.SUCCESS.name : Yodo1MasDataAnalytics.AdResult.FAIL.name;
        waterfallInfo.errorCode = errorCode;
        waterfallInfo.errorMessage = errorMessage;
        waterfallInfo.mediation = Yodo1MasAdRequestTrackUtil.AD_REQUEST_V2_DRATENO_MEDIATION;
        waterfallInfoList.add(waterfallInfo);
        // A fresh one-entry list is attached on every call, which is what lets
        // printNetworkLoadFailedCallback read index 0.
        adRequestResultInfo.waterfallInfoList = waterfallInfoList;

        return adRequestResultInfo;
    }

    /**
     * The caller must keep the returned object and pass it back as previousResultJson for the next
     * result of the same load. A null result returns the input unchanged, and a final track
     * returns null.
     */
    public static JSONObject trackAdRequest(JSONObject previousResultJson, long loadStartTime, Yodo1MasAdRequestResultInfo currentAdRequestResult, boolean shouldFinalTrack) {
        if (currentAdRequestResult == null) {
            return previousResultJson;
        }

        if (previousResultJson == null) {
            previousResultJson = new JSONObject();
        }

        // Elapsed time is measured only on the final call; earlier calls leave it 0 and do not use
        // it.
        long adDuration = 0L;
        if (shouldFinalTrack) {
            adDuration = System.currentTimeMillis() - loadStartTime;
        }

        try {
            // A mediation entry is added for MAX results on any call, and for other results only
            // on the final call.
            if (currentAdRequestResult.isMaxMediation || shouldFinalTrack) {
                // MAX 聚合不用计算  adResult.duration，在构造时已经传入准确的值
                // 除 MAX 聚合以外的 adResult.duration 需要经过计算才知道准确的值，在构造时传入的值是错误的
                // 创建 mediations
                JSONArray mediationsArray;
                if (previousResultJson.has("mediations")) {
                    mediationsArray = previousResultJson.getJSONArray("mediations");
                } else {
                    mediationsArray = new JSONArray();
                }
                JSONObject mediation = new JSONObject();
                mediation.put("name", currentAdRequestResult.mediationName);
                mediation.put("result", currentAdRequestResult.adResult);
                if (!TextUtils.isEmpty(currentAdRequestResult.mediationUnitId)) {
                    mediation.put("unit_id", currentAdRequestResult.mediationUnitId);
                }
                // For non-MAX results the duration is what remains of the total after earlier
                // mediation entries. For example, 900 ms elapsed with entries of 300 and 200 gives
                // 400. The computed value is written back into currentAdRequestResult, while a MAX
                // result's duration is used as given.
                if (!currentAdRequestResult.isMaxMediation) {
                    // 如果是非 MAX 聚合，需要自己计算这一次 mediation 的耗时
                    long preMediationTotalDuration = 0L;
                    for (int j = 0; j < mediationsArray.length(); j++) {
                        JSONObject thisMediationObject = mediationsArray.getJSONObject(j);
                        if (thisMediationObject != null && thisMediationObject.has("duration")) {
                            preMediationTotalDuration += thisMediationObject.getLong("duration");
                        }
                    }
                    currentAdRequestResult.adDuration = adDuration - preMediationTotalDuration;
                }
                mediation.put("duration", currentAdRequestResult.adDuration);
                // The array is read from previousResultJson and written back, so entries
                // accumulate across calls in call order.
                mediationsArray.put(mediation);
                previousResultJson.put("mediations", mediationsArray);
            }

            // 创建 waterfall 各个子网络的耗时结果
            JSONArray waterfallsArray;
            // Waterfall entries are appended on every call, final or not, one for each item in the
            // result's list.
            if (previousResultJson.has("waterfalls")) {
                waterfallsArray = previousResultJson.getJSONArray("waterfalls");
            } else {
                waterfallsArray = new JSONArray();
            }
            if (currentAdRequestResult.waterfallInfoList != null) {
                for (Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo waterfallInfo : currentAdRequestResult.waterfallInfoList) {
                    JSONObject waterfall = new JSONObject();
                    waterfall.put("adNetwork", waterfallInfo.adNetwork);
                    waterfall.put("mediation", waterfallInfo.mediation);
                    waterfall.put("duration", waterfallInfo.duration);
                    waterfall.put("result", waterfallInfo.result);
                    waterfall.put("placement_id", waterfallInfo.placement_id);
                    // Empty error fields are left out of the entry rather than written as empty
                    // strings.
                    if (!TextUtils.isEmpty(waterfallInfo.errorCode)) {
                        waterfall.put("errorCode", waterfallInfo.errorCode);
                    }
                    if (!TextUtils.isEmpty(waterfallInfo.errorMessage)) {
                        waterfall.put("errorMessage", waterfallInfo.errorMessage);
                    }
                    waterfallsArray.put(waterfall);
                }
            }
            // The key is written only when there is at least one entry, so a first call with no
            // waterfall list adds nothing.
            if (waterfallsArray.length() > 0) {
                previousResultJson.put("waterfalls", waterfallsArray);
            }

            if (shouldFinalTrack) {
                previousResultJson.put("adDuration", adDuration);
                previousResultJson.put("adType", currentAdRequestResult.adType.getName());
                previousResultJson.put("adResult", currentAdRequestResult.adResult);
                // Summary fields come from the final result only. JSONObject.put with a null value
                // removes the key, so an unset source or error leaves no field.
                previousResultJson.put("adErrorCode", currentAdRequestResult.adErrorCode);
                previousResultJson.put("adErrorMessage", currentAdRequestResult.adErrorMessage);
                previousResultJson.put("adCurrentSource", currentAdRequestResult.adCurrentSource);
                previousResultJson.put("adCurrentMediation", currentAdRequestResult.adCurrentMediation);

                // The object is serialized and reparsed so the analytics call receives its own
                // copy.
                Yodo1MasDataAnalytics.trackAdRequestV2(new JSONObject(previousResultJson.toString()));

                // Null tells the caller to start a new accumulation for the next load.
                previousResultJson = null;
            }

        } catch (Exception e) {
            // Any exception is only logged, and the object is returned as modified so far. If the
            // failure came before the reset above, the object is not set to null.
            Yodo1MasLog.d(TAG, e.getMessage());
        }

        return previousResultJson;
    }

    public static void printNetworkLoadFailedCallback(Yodo1MasAdRequestResultInfo currentAdRequestResult, boolean isLoadResponsed, Object networkAdapter, String networkAdapterName) {
        try {
            // The list and its first entry are assumed present. A null or empty list throws and is
            // caught below, so only the exception message is logged.
            Yodo1MasAdRequestResultInfo.Yodo1MasWaterfallInfo waterfallInfo = currentAdRequestResult.waterfallInfoList.get(0);
            // 打印一下错误日志...
            Yodo1MasLog.d(TAG, "callbackError: " +
                    "adType: " + currentAdRequestResult.adType + " " +
                    "instance is: " + networkAdapter + " " +
                    "name: " + networkAdapterName + " " +
                    "isLoadResponsed:" + isLoadResponsed + " " +
                    "mediationName: " + currentAdRequestResult.mediationName + " " +
                    "waterfall placement_id: " + waterfallInfo.placement_id + " " +
                    "duration: " + waterfallInfo.duration + " " +
                    "errorCode: " + waterfallInfo.errorCode + " " +
                    "errorMessage: " + waterfallInfo.errorMessage);
        } catch (Exception e) {
            // 有崩溃的信息
            Yodo1MasLog.d(TAG, e.getMessage());
        }
    }
}
