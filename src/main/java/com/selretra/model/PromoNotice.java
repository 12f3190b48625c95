/*
 * Model of a promotional notice with getters annotated with their JSON names, such as app_id,
 * show_time and reward_item. Unknown JSON fields are ignored.
 */
package com.selretra.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PromoNotice {


    String title;
    String message;
    String appId;
    /**
     * Kept as a string rather than a boolean; nothing here interprets its value.
     */
    String show;
    int showTime;
    int rewardItem;


    @JsonProperty("title")
    public String getTitle() {
        return title;
    }


    @JsonProperty("message")
    public String getMessage() {
        return message;
    }


    @JsonProperty("app_id")
    public String getAppId() {
        return appId;
    }

    @JsonProperty("show")
    public String getShow() {
        return show;
    }

    @JsonProperty("show_time")
    public int getShowTime() {
        return showTime;
    }

    @JsonProperty("reward_item")
    public int getRewardItem() {
        return rewardItem;
    }
}
