/*
 * Wraps a single OM SDK session for one video ad and forwards playback events to
 * OmsdkEventReporter. initSession must run first with the ad's container view. It creates the
 * session only if the bid supports OMID and the inline VAST yields measurement params. Each public
 * method except hasSession catches any Throwable. reportLoaded stores the duration that
 * reportPlayState later sends, and emits LOADED at most once per reporter. destroy finishes the
 * session and clears it, after which initSession could create a new one.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import android.content.Context;
import android.view.View;

import com.alsatro.sdk.logging.ReportLogger;
import com.alsatro.sdk.debug.DebugLogger;
import com.alsatro.sdk.omsdk.OmsdkEventReporter;
import com.alsatro.sdk.omsdk.OmsdkSession;
import com.alsatro.sdk.omsdk.OmsdkSessionHelper;
import com.alsatro.sdk.playback.PlaybackProgress;
import com.alsatro.sdk.omsdkparams.OmsdkAdParams;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;
import com.iab.omid.library.bluexadai.adsession.FriendlyObstructionPurpose;

public class VideoOmsdkReporter {

    private final Context context;
    private final AdData.BidResponse.SeatBid.Bid ad;
    private final VAST.Ad.InLine inLine;
    private final String tag;

    /**
     * Null until initSession succeeds, and null again after destroy; every reporting method reads
     * it.
     */
    private OmsdkSession omSession;
    /**
     * Written by every reportLoaded call and passed as the duration by reportPlayState; stays 0 if
     * reportLoaded was never called.
     */
    private int preparedDurationMs;
    /**
     * Keeps LOADED to one send per reporter instance; destroy does not reset it, so a re-created
     * session never gets a second LOADED.
     */
    private volatile boolean hasReportedLoaded = false;

    public VideoOmsdkReporter(Context context, AdData.BidResponse.SeatBid.Bid ad, VAST.Ad.InLine inLine, String tag) {
        this.context = context;
        this.ad = ad;
        this.inLine = inLine;
        // A null tag falls back to a default prefix, because every log line here starts with the
        // tag.
        this.tag = tag == null ? "OmsdkReporter->" : tag;
    }

    public boolean hasSession() {
        return omSession != null;
    }

    /**
     * 初始化 OMSDK 会话（只创建一次）。
     */
    public boolean initSession(View adContainerView) {
        // Returns false without side effects if a session already exists, which keeps creation to
        // once, or if there is no view to measure.
        if (omSession != null || adContainerView == null) {
            return false;
        }
        try {
            // OMID support is read from the bid itself; the log text says ad.api must contain
            // OMID_1.
            if (!OmsdkSessionHelper.isOmidSupported(ad)) {
                DebugLogger.log(tag + "OMSDK 跳过:广告不支持 OMSDK(ad.api 未含 OMID_1)");
                return false;
            }
            OmsdkAdParams params = OmsdkSessionHelper.extractParams(inLine);
            if (params == null) {
                DebugLogger.log(tag + "OMSDK 跳过:inLine.params 为空");
                return false;
            }
            // createSession may return null, so the result reports whether omSession is actually
            // set now.
            omSession = OmsdkSessionHelper.createSession(context, adContainerView, params, tag);
            return omSession != null;
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "initSession 异常: ", t);
            return false;
        }
    }

    /**
     * 添加 friendly obstruction，用于标记会遮挡广告可见区域的 View。
     */
    public void addFriendlyObstruction(View obstructionView, FriendlyObstructionPurpose purpose, String reason) {
        try {
            // Calls made before initSession or after destroy are silently ignored.
            if (omSession == null || obstructionView == null) {
                return;
            }
            omSession.addFriendlyObstruction(obstructionView, purpose, reason);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "addFriendlyObstruction 异常: ", t);
        }
    }

    public void reportLoaded(int durationMs) {
        // The duration is stored before the checks, so reportLoaded(15000) with no session still
        // makes a later reportPlayState send 15000.
        this.preparedDurationMs = durationMs;
        try {
            if (omSession == null || hasReportedLoaded) {
                return;
            }
            // The flag is set before the event call, so if reportEvent throws, LOADED is not
            // retried on the next call.
            hasReportedLoaded = true;
            OmsdkEventReporter.reportEvent("LOADED", omSession, 0, 0, null, true, 0.0f);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "OMSDK LOADED 上报异常: ", t);
        }
    }

    public void reportPlayState() {
        try {
            // The current omSession is passed directly, without the null check that reportLoaded
            // does.
            OmsdkEventReporter.reportEvent("PLAY_STATE", omSession, preparedDurationMs, 0, null, true, 0.0f);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "OMSDK PLAY_STATE 上报异常: ", t);
        }
    }

    public void reportProgress(int pct, PlaybackProgress progress) {
        try {
            // pct and progress are forwarded unchanged; the other events here pass 0 and null in
            // those positions.
            OmsdkEventReporter.reportEvent("PROGRESS", omSession, 0, pct, progress, true, 0.0f);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "OMSDK PROGRESS 上报异常: ", t);
        }
    }

    public void reportClick() {
        try {
            OmsdkEventReporter.reportEvent("CLICK", omSession, 0, 0, null, true, 0.0f);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "OMSDK CLICK 上报异常: ", t);
        }
    }

    public void reportPause() {
        try {
            OmsdkEventReporter.reportEvent("PAUSE", omSession, 0, 0, null, true, 0.0f);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "OMSDK PAUSE 上报异常: ", t);
        }
    }

    public void reportResume() {
        try {
            OmsdkEventReporter.reportEvent("RESUME", omSession, 0, 0, null, true, 0.0f);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "OMSDK RESUME 上报异常: ", t);
        }
    }

    public void reportComplete() {
        try {
            OmsdkEventReporter.reportEvent("COMPLETE", omSession, 0, 0, null, true, 0.0f);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "OMSDK COMPLETE 上报异常: ", t);
        }
    }

    public void destroy() {
        try {
            // omSession is cleared only if finishSession returns normally. Any throwable is
            // swallowed without logging, and then hasSession stays true.
            if (omSession != null) {
                OmsdkSessionHelper.finishSession(omSession);
                omSession = null;
            }
        } catch (Throwable ignored) {
        }
    }
}
