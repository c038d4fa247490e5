/*
 * An article moves between three forms. In the blogs file it is a JSON object, written by toJson
 * and read by the JSONObject constructor with the same keys. Between screens it is a Parcel. In
 * memory it is the fields themselves. The Parcel constructor reads the strings in exactly the
 * order writeToParcel writes them, so the two must change together. saveToFile writes a whole
 * article array as the local blogs file that the edit screen uploads.
 */
package com.branelor.modules.scmicroblog;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One article of the blogs file. Its date ("yyyy-MM-dd") and time ("HH:mm:ss") sort as text.
 */
public class SCMicroBlogModel implements Parcelable {

    public static final String BLOGS_FILE_NAME = "blogs.json";

    private String blogUUID;
    private String title;
    private String description;
    private String type;
    private String fileName;
    private String imageUrl;
    private String date;
    private String time;

    public SCMicroBlogModel(JSONObject json) throws JSONException {
        // getString throws JSONException when blogUUID, title, type, date or time is missing.
        // description, fileName and imageUrl fall back to an empty string through optString.
        blogUUID = json.getString("blogUUID");
        title = json.getString("title");
        description = json.optString("description");
        type = json.getString("type");
        fileName = json.optString("fileName");
        imageUrl = json.optString("imageUrl");
        date = json.getString("date");
        time = json.getString("time");
    }

    /**
     * A new article, dated now.
     */
    public SCMicroBlogModel(String title, String description, String type, String fileName) {
        Date now = new Date();
        // The random UUID names the article's media folder on Dropbox, so two articles whose files
        // share a name don't collide.
        this.blogUUID = UUID.randomUUID().toString();
        this.title = title;
        this.description = description;
        this.type = type;
        this.fileName = fileName;
        this.imageUrl = "";
        // Locale.US keeps ASCII digits whatever the device locale, which the text sort needs. Both
        // strings come from the same Date, in the device's time zone, so they describe the same
        // moment.
        this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        this.time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(now);
    }

    private SCMicroBlogModel(Parcel in) {
        // The read order must match writeToParcel field for field. A null written there comes back
        // as null.
        blogUUID = in.readString();
        title = in.readString();
        description = in.readString();
        type = in.readString();
        fileName = in.readString();
        imageUrl = in.readString();
        date = in.readString();
        time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(blogUUID);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type);
        out.writeString(fileName);
        out.writeString(imageUrl);
        out.writeString(date);
        out.writeString(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SCMicroBlogModel> CREATOR = new Parcelable.Creator<SCMicroBlogModel>() {
        @Override
        public SCMicroBlogModel createFromParcel(Parcel in) {
            return new SCMicroBlogModel(in);
        }

        @Override
        public SCMicroBlogModel[] newArray(int size) {
            return new SCMicroBlogModel[size];
        }
    };

    /**
     * The keys match those the JSON constructor reads, so a model saved here loads back with the
     * same fields.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("blogUUID", blogUUID)
                .put("title", title)
                .put("description", description)
                .put("type", type)
                .put("fileName", fileName)
                .put("imageUrl", imageUrl)
                .put("date", date)
                .put("time", time);
    }

    /**
     * Writes the articles as the blogs file into the folder; returns its path, null when it can't.
     */
    public static String saveToFile(JSONArray blogs, String dir) {
        File file = new File(dir, BLOGS_FILE_NAME);
        // Any earlier blogs file in the folder is overwritten. try-with-resources closes the
        // stream before the path is returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(blogs.toString().getBytes(StandardCharsets.UTF_8));
            return file.getPath();
        } catch (IOException e) {
            // A null return means no usable file was written.
            return null;
        }
    }

    public String getBlogUUID() {
        return blogUUID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    /**
     * The date and the time to the minute, e.g. "2026-12-16 09:05".
     */
    public String getDateText() {
        // For example, time "09:05:30" gives "09:05". A time shorter than five characters is shown
        // whole.
        return date + " " + (time.length() >= 5 ? time.substring(0, 5) : time);
    }
}
