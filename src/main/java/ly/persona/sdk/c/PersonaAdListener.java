/*
 * Base ad-event listener whose callbacks all have empty bodies, so a subclass overrides only the
 * events it needs; BatchAdListener extends it with a list-delivery callback.
 */
package ly.persona.sdk.c;

import ly.persona.sdk.d.Impression;

/**
 * 定义广告回调监听
 * PersonaAdListener for PersonaSDK
 */
public class PersonaAdListener {

    /**
     * 广告加载完成时，返回此回调。
     */
    public void onAdLoaded() {
    }

    /**
     * 用户完成广告播放后，返回此回调。
     */
    public void onAdRewarded() {
    }

    /**
     * 广告播放开始时，返回此回调
     */
    public void onAdOpened() {
    }

    /**
     * 广告关闭时，返回此回调
     */
    public void onAdClosed() {
    }

    /**
     * 广告事件点击时，返回此回调
     */
    public void onAdClicked() {
    }

    /**
     * 广告发生异常时，返回此回调
     *
     * @param throwable 广告异常信息
     */
    public void onAdFailed(Throwable throwable) {
    }

    /**
     * Receives the Impression record for a displayed ad; ignored unless overridden.
     */
    public void onImpression(Impression impression) {
    }
}
