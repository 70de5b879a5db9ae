/*
 * Sends VAST tracking for one video ad: impressions, third-party billing URLs, playback events and
 * click tracking, each with the winning bid price. The constructor takes the first creative's
 * Linear once and keeps its tracking-event and click-tracking lists, so later calls don't walk the
 * VAST again. Any of these lists may be null when the VAST lacks that part. They are then handed
 * on as null to VastTrackingReporter and TrackingUrlReporter. Each step sits in its own try/catch
 * that logs through ReportLogger, so one failing step does not block the next.
 */
package com.alsatro.sdk.ads.ui.creative.video;

import com.alsatro.sdk.logging.ReportLogger;
import com.alsatro.sdk.tracking.BurlReporter;
import com.alsatro.sdk.tracking.TrackingUrlReporter;
import com.alsatro.sdk.playback.PlaybackProgress;
import com.alsatro.sdk.vast.BurlExtractor;
import com.alsatro.sdk.vast.VastTrackingReporter;
import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.proto.AdData;

import java.util.List;

public class VideoVastReporter {

    private final AdData.BidResponse.SeatBid.Bid ad;
    private final VAST.Ad.InLine inLine;
    /**
     * Passed to every impression, burl, event and click-tracking call.
     */
    private final double biddingSucceedPrice;
    private final String tag;

    // 预取的 Linear 数据
    private final List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> trackingList;
    /**
     * Both lists are null when no first Linear could be found.
     */
    private final List<VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> clickTrackingList;

    public VideoVastReporter(AdData.BidResponse.SeatBid.Bid ad, VAST.Ad.InLine inLine,
                             double biddingSucceedPrice, String tag) {
        this.ad = ad;
        this.inLine = inLine;
        this.biddingSucceedPrice = biddingSucceedPrice;
        // The tag is assigned before the extraction calls below, because their catch blocks log
        // with it.
        this.tag = tag == null ? "VastReporter->" : tag;
        // Only the first creative is ever read; if it has no Linear, both lists end up null.
        VAST.Ad.InLine.Creatives.Creative.Linear linear = extractFirstLinear(inLine);
        this.trackingList = extractTrackingList(linear);
        this.clickTrackingList = extractClickTrackingList(linear);
    }

    private VAST.Ad.InLine.Creatives.Creative.Linear extractFirstLinear(VAST.Ad.InLine inLine) {
        try {
            if (inLine != null && inLine.getCreatives() != null
                    && inLine.getCreatives().getCreativeList() != null
                    && !inLine.getCreatives().getCreativeList().isEmpty()) {
                // get(0) is reached only after the emptiness check. A creative without a Linear
                // yields null here.
                return inLine.getCreatives().getCreativeList().get(0).getLinear();
            }
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "提取 Linear 异常: ", t);
        }
        return null;
    }

    private List<VAST.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking> extractTrackingList(
            VAST.Ad.InLine.Creatives.Creative.Linear linear) {
        try {
            if (linear != null && linear.getTrackingEvents() != null) {
                // getTrackingList itself may return null, and that null is kept as is.
                return linear.getTrackingEvents().getTrackingList();
            }
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "提取 trackingList 异常: ", t);
        }
        return null;
    }

    private List<VAST.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> extractClickTrackingList(
            VAST.Ad.InLine.Creatives.Creative.Linear linear) {
        try {
            if (linear != null && linear.getVideoClicks() != null) {
                // getClickTrackingList may also return null, and reportClick then passes that null
                // on.
                return linear.getVideoClicks().getClickTrackingList();
            }
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "提取 clickTrackingList 异常: ", t);
        }
        return null;
    }

    /**
     * 曝光上报：VAST impression 列表、第三方 burl 与 START 追踪
     */
    public void reportShow() {
        // VAST impression
        try {
            // A null inLine skips only the impressions; the burl and START steps below still run.
            if (inLine != null) {
                TrackingUrlReporter.reportImpressions(inLine.getImpList(), biddingSucceedPrice, tag);
            }
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "VAST Impression 上报异常: ", t);
        }

        // 第三方 burl
        try {
            if (ad != null) {
                List<String> thirdBurls = BurlExtractor.extractThirdPartyBurls(ad);
                // A null or empty burl list means no third-party billing calls are made.
                if (thirdBurls != null && !thirdBurls.isEmpty()) {
                    // Each URL is reported separately, and its log tag gets a suffix ending in the
                    // list index, so the first URL logs with 0.
                    for (int i = 0; i < thirdBurls.size(); i++) {
                        BurlReporter.report(biddingSucceedPrice, thirdBurls.get(i),
                                tag + "三方-" + i);
                    }
                }
            }
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "三方 burl 上报异常: ", t);
        }

        // 触发 START 类追踪
        try {
            // START goes out as part of the show report, with pct 0 and no progress object.
            VastTrackingReporter.reportEvent("START", trackingList, biddingSucceedPrice, 0, null, tag);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "VAST START 上报异常: ", t);
        }
    }

    public void reportPause() {
        try {
            VastTrackingReporter.reportEvent("PAUSE", trackingList, biddingSucceedPrice, 0, null, tag);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "VAST PAUSE 上报异常: ", t);
        }
    }

    public void reportResume() {
        try {
            VastTrackingReporter.reportEvent("RESUME", trackingList, biddingSucceedPrice, 0, null, tag);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "VAST RESUME 上报异常: ", t);
        }
    }

    public void reportProgress(int pct, PlaybackProgress progress) {
        try {
            // Only PROGRESS forwards a real pct and progress; the other events pass 0 and null.
            VastTrackingReporter.reportEvent("PROGRESS", trackingList, biddingSucceedPrice, pct, progress, tag);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "VAST PROGRESS 上报异常: ", t);
        }
    }

    public void reportComplete() {
        try {
            VastTrackingReporter.reportEvent("COMPLETE", trackingList, biddingSucceedPrice, 0, null, tag);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "VAST COMPLETE 上报异常: ", t);
        }
    }

    public void reportClick() {
        try {
            // Clicks use the VideoClicks ClickTracking list rather than trackingList, so a CLICK
            // tracking event would not fire here.
            TrackingUrlReporter.reportClickTracking(clickTrackingList, biddingSucceedPrice, tag);
        } catch (Throwable t) {
            ReportLogger.logError(new StringBuilder(), tag, "VAST ClickTracking 上报异常: ", t);
        }
    }
}
