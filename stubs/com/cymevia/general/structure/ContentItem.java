// Stand-in for the ad SDK's (cymevia) content item: one entry of a content feed.
package com.cymevia.general.structure;

public class ContentItem {
    public enum ContentType { HTML, GOOGLE_PLAY_APPLICATION, EXTERNAL_BROWSER_URL }

    private final String id, data;
    private final ContentType contentType;
    private final boolean promoted;

    public ContentItem(String id, ContentType contentType, String data, boolean promoted) {
        this.id = id;
        this.contentType = contentType;
        this.data = data;
        this.promoted = promoted;
    }

    public String getId() { return id; }
    public ContentType getContentType() { return contentType; }
    public String getData() { return data; }
    public boolean isPromoted() { return promoted; }
}
