package ly.persona.sdk.c;

import java.util.List;

/**
 * 批量广告回调监听类
 * BatchAdListener for PersonaSDK
 */
public class BatchAdListener extends PersonaAdListener {

    /**
     * 广告请求完成后，返回此回调。
     */
    public void onDataSetsReceived(List<Object> ads) {

    }


}
