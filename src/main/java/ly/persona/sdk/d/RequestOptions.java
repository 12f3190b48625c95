package ly.persona.sdk.d;

/**
 * 广告请求的可选参数
 * Optional parameters for advertising requests
 */
public final class RequestOptions {

    private boolean enabled = true;

    private boolean defaultEnabled = true;

    /**
     * 视频是否静音
     */
    private boolean videoMute = false;

    private String scope = "all";

    /**
     * 判断此次请求的广告播放时，是否播放静音。
     * 返回true时，播放时不播放声音。
     *
     * @return 此次请求广告播放时是否播放静音
     */
    public boolean isVideoMute() {
        // This is false unless setVideoMute(true) was called, so ads play with sound by default.
        return this.videoMute;
    }

    /**
     * 设置广告播放是否静音。
     *
     * @param mute 视频是否静音
     * @return RequestOptions
     */
    public RequestOptions setVideoMute(boolean mute) {
        // Returning this lets calls be chained, for example new
        // RequestOptions().setVideoMute(true).
        this.videoMute = mute;
        return this;
    }

}
