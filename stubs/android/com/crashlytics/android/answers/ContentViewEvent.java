/*
 * Stand-in for Fabric Answers' ContentViewEvent (not served by any registry): the name and id of
 * the content viewed.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {
    String contentName;
    String contentId;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    @Override
    public String toString() {
        return "ContentView {contentName=" + contentName + ", contentId=" + contentId + "}";
    }
}
