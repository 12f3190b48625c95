package com.veldavex.sdk.model;

import java.util.ArrayList;

/**
 * A missing-reward report: the click it is about, the user's contact and text, and photo uris.
 */
public class MissingForm {
    private String clickId;
    private String appId;
    private long offerId;
    private String username;
    private String email;
    private String description;
    /**
     * Entries are uri strings from the image picker, not file paths.
     */
    private ArrayList<String> imagePaths;

    /**
     * The offer id and click id are sent as given, and a missing offer id reaches here as 0.
     */
    public MissingForm(String clickId, String appId, long offerId, String username, String email,
                       String description, ArrayList<String> imagePaths) {
        this.clickId = clickId;
        this.appId = appId;
        this.offerId = offerId;
        this.username = username;
        this.email = email;
        this.description = description;
        // The list is kept, not copied, so photos added to the caller's list later also appear
        // here.
        this.imagePaths = imagePaths;
    }

    public String getClickId() {
        return clickId;
    }

    public String getAppId() {
        return appId;
    }

    public long getOfferId() {
        return offerId;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }
}
