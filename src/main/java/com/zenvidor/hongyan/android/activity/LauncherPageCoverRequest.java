/*
 * Abstract SecureRequest whose response is a Cover: a ChatBanner plus an Img that carries an image
 * source and an id. The constructor passes null to SecureRequest. Img and Cover are inner,
 * non-static classes, so each instance belongs to an enclosing request; the getters and setters
 * only read and write their fields.
 */
package com.zenvidor.hongyan.android.activity;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.message.bean.ChatBanner;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

public abstract class LauncherPageCoverRequest extends SecureRequest<LauncherPageCoverRequest.Cover> {

    protected LauncherPageCoverRequest() {
        super(null);
    }

    class Img implements IBean {
        String src;
        String id;

        public String getId() {
            return id;
        }

        public String getSrc() {
            return src;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSrc(String src) {
            this.src = src;
        }
    }

    public class Cover implements IBean {

        ChatBanner chat_banner;
        Img img;

        public ChatBanner getChat_banner() {
            return chat_banner;
        }

        public Img getImg() {
            return img;
        }

        public void setChat_banner(ChatBanner chat_banner) {
            this.chat_banner = chat_banner;
        }

        public void setImg(Img img) {
            this.img = img;
        }

    }

}
