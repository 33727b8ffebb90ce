/*
 * Holds one history entry, with each value field paired with a field naming its JSON key. An entry
 * is built from a stored JSON string, whose text is kept as jsonString for saving back; from an
 * MP4 URL, which yields a minimal JSON text; or from plain values, which leave jsonString empty.
 * The getters that take a Context turn raw fields into display text and return the empty string
 * when there is nothing to show, so views can hide that line.
 */
package com.telvorix.qrcode.models;

import android.content.Context;

import com.telvorix.qrcode.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class History implements Serializable {
    /**
     * Values start as empty strings rather than null, which the getters rely on when they compare
     * with "".
     */
    public String contentName = "";
    public String CONTENTNAME = "contentName";
    public String id = "";
    public String ID = "id";
    public String description = "";
    public String DESCRIPTION = "description";
    public String type = "";
    public String TYPE = "type";
    public String url_mp4 = "";
    public String URL_MP4 = "url_mp4";
    public String tag = "";
    public String TAG = "tag";
    public String url_m3u8 = "";
    public String URL_M3U8 = "url_m3u8";
    public String createdAt = "";
    public String CREATEDAT = "createdAt";
    public String updatedAt = "";
    public String UPDATEDAT = "updatedAt";
    public String thumbnail = "";
    public String THUMBNAIL = "thumbnail";
    public String author = "";
    public String AUTHOR = "author";
    String DURATION = "duration";

    public String jsonString = "";
    /**
     * Counted in seconds, as getDurationAsMinString splits it into hours, minutes and seconds.
     */
    public float duration;


    /**
     * Takes the name between the last slash and the last ".mp4", e.g. "a.mp4/b/clip.mp4" gives
     * "clip". A URL whose last ".mp4" stands before the last slash makes substring throw.
     */
    public History(Context context, String url_mp4) {
        contentName = url_mp4.substring(url_mp4.lastIndexOf('/') + 1, url_mp4.lastIndexOf(".mp4"));
        this.url_mp4 = url_mp4;
        // The values are quoted as JSON strings, so a quote or backslash in the name or URL
        // still parses back.
        jsonString = "{" +
                "\"" + CONTENTNAME + "\":" + JSONObject.quote(contentName) + ",\n" +
                "\"" + URL_MP4 + "\":" + JSONObject.quote(url_mp4) +
        "}";
    }

    public History(String responseString) throws JSONException {
        // The input text is kept verbatim and is what gets saved, including keys not copied into
        // fields; the setters do not update it.
        jsonString = responseString;
        JSONObject responseObject = new JSONObject(responseString);
        // Each key is copied only when it is present and not JSON null; absent keys keep the
        // empty-string default.
        if (!responseObject.isNull(ID))
            id = responseObject.getString(ID);
        if (!responseObject.isNull(CONTENTNAME))
            contentName = responseObject.getString(CONTENTNAME);
        if (!responseObject.isNull(DESCRIPTION))
            description = responseObject.getString(DESCRIPTION);
        if (!responseObject.isNull(TYPE))
            type = responseObject.getString(TYPE);
        if (!responseObject.isNull(URL_MP4))
            url_mp4 = responseObject.getString(URL_MP4);
        if (!responseObject.isNull(URL_M3U8))
            url_m3u8 = responseObject.getString(URL_M3U8);
        if (!responseObject.isNull(CREATEDAT))
            createdAt = responseObject.getString(CREATEDAT);
        if (!responseObject.isNull(TAG))
            tag = responseObject.getString(TAG);
        if (!responseObject.isNull(UPDATEDAT))
            updatedAt = responseObject.getString(UPDATEDAT);
        if (!responseObject.isNull(THUMBNAIL))
            thumbnail = responseObject.getString(THUMBNAIL);
        if (!responseObject.isNull(DURATION))
            duration = responseObject.getLong(DURATION);
        if (!responseObject.isNull(AUTHOR))
            author = responseObject.getString(AUTHOR);
    }

    /**
     * Leaves jsonString empty, so an instance built this way has no stored text to save unless
     * setJsonString is called.
     */
    public History(String id, String contentName) {
        this.id = id;
        this.contentName = contentName;
    }

    public History(String id, String contentName, String description, String url_m3u8) {
        this.id = id;
        this.contentName = contentName;
        this.description = description;
        this.url_m3u8 = url_m3u8;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl_mp4() {
        return url_mp4;
    }

    public void setUrl_mp4(String url_mp4) {
        this.url_mp4 = url_mp4;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl_m3u8() {
        return url_m3u8;
    }

    public void setUrl_m3u8(String url_m3u8) {
        this.url_m3u8 = url_m3u8;
    }

    /**
     * Returns the empty string unchanged, otherwise a labelled date, read as UTC and shown in the
     * device's time zone. If the text does not match the ISO pattern, it falls back to swapping
     * "T" and "Z" in the raw text.
     */
    public String getCreatedAt(Context context) {
        if (!createdAt.equals("")) {
            SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            dateFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date;
            try {
                date = dateFormater.parse(createdAt);
                // The month name follows the default locale, and this formatter uses the default
                // time zone, which is how the UTC instant appears in local time.
                SimpleDateFormat postFormater = new SimpleDateFormat("dd MMMM yyyy '" + context.getString(R.string.time) + "' HH:mm:ss");
                String newDateStr = postFormater.format(date);
                return context.getString(R.string.uplaod_at) + " : " +newDateStr;
            } catch (ParseException e) {
                e.printStackTrace();
                return context.getString(R.string.uplaod_at) + " : " +createdAt.replace("T", " " + context.getString(R.string.time) + " ").replace('Z', ' ');
            }
        }
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    public String getContentName(Context context) {
        // An empty name is shown as the localized untitled label.
        return this.contentName.equals("") ? context.getString(R.string.untitled):this.contentName ;
    }

    public String getAuthor(Context context) {
        // Prefixes the localized author label; an empty author stays empty.
        return !this.author.equals("") ? context.getString(R.string.author) + " : " + this.author:this.author ;
    }


    public void setAuthor(String author) {
        this.author = author;
    }
    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString (String jsonString) {
        this.jsonString = jsonString;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public static boolean isSameHistory(History first, History second) {
        // Matching rests only on id, so two entries with the same id but different content count
        // as the same. Entries from the URL constructor all have an empty id and so all match each
        // other.
        return first.getId().equals(second.getId());
    }

    public float getDuration() {
        return duration;
    }

    public String getDurationAsMinString(Context context) {
        // A zero or negative duration gives the empty string, so the view hides it, and the int
        // cast drops fractional seconds. For example, 3725 gives hr 1, leaving 125, then mn 2 and
        // sec 5, shown as "1:02:05"; 65 gives "1:05".
        if (duration > 0) {
            int rest = (int) duration;
            int hr = rest/3600;
            rest = rest - (3600*hr);
            int mn = rest/60;
            rest = rest - (60*mn);
            int sec = rest;
            // Minutes are zero-padded only when an hour part is shown
            return (hr>0 ? hr + ":":"") + (hr > 0 && mn < 10 ? "0":"") + mn + ":" + (sec < 10? "0":"")+sec ;
        }
        return "";
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
