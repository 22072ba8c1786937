/*
 * Holds the body of an MRAID video tracking request for Gson, which writes each field under the
 * name in its SerializedName annotation. The body carries a session id, an offer id and a list of
 * progress entries, each pairing a video URL with a progress value.
 */
package com.nativex.monetization.business;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrackMRAIDVideoRequestData {

    @SerializedName("SessionId")
    private String sessionId;

    @SerializedName("OfferId")
    private String offerId;

    @SerializedName("Videos")
    private List<VideoStructure> videos;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }


    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Creates the list on first use and appends one entry per call; repeating a URL adds another
     * entry instead of updating the earlier one. Until the first call the list stays null.
     */
    public void setVideoProgress(String url, float progress) {
        if (videos == null) {
            videos = new ArrayList<TrackMRAIDVideoRequestData.VideoStructure>();
        }
        VideoStructure data = new VideoStructure(new Float(progress),
                url);
        videos.add(data);
    }

    protected class VideoStructure {
        @SerializedName("Progress")
        private Float progress;
        @SerializedName("VideoUrl")
        private String videoUrl;

        public VideoStructure(Float progress, String videoUrl) {
            this.progress = progress;
            this.videoUrl = videoUrl;
        }

        public Float getProgress() {
            return progress;
        }

        public void setProgress(Float progress) {
            this.progress = progress;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
