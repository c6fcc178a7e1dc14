/*
 * Builds the privacy-policy and user-agreement URLs once, in the constructor. Each one is the API
 * URL for its page with uiid, prid and platform query values appended, and the getters return
 * these stored strings.
 */
package com.zenvidor.hongyan.android.utils.permission;

import com.zenvidor.hongyan.android.common.ApiUrls;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.utils.ChannelUtils;
import com.zenvidor.hongyan.android.utils.ImageCropper;

public class PrivacyBean implements IBean {
    private String userAgreementSrc = "";
    private String privacyPolicySrc = "";

    public PrivacyBean(){
        privacyPolicySrc = getUrl("privacy");
        userAgreementSrc = getUrl("agreement");
    }

    /**
     * The argument is a page key for ApiUrls.apiUrl, not a full URL. The query values are read at
     * construction, so a bean built earlier keeps the earlier values.
     */
    private String getUrl(String url){
        return new StringBuilder(ApiUrls.apiUrl(url))
                .append("?uiid=").append(ImageCropper.getValue("UIID"))
                .append("&prid=").append(ImageCropper.getValue("PRODUCT_ID"))
                .append("&platform=").append(ChannelUtils.getPlatform()).toString();
    }



    public String getPrivacyPolicySrc() {
        return privacyPolicySrc;
    }

    public String getUserAgreementSrc() {
        return userAgreementSrc;
    }

}
