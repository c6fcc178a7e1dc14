/*
 * Models a set of adverts: a list of Advert entries plus one ImgRatio, where each entry carries an
 * int action code, a src string, an optional Ext block and a ShareBean. Advert.getActionUrl turns
 * the action code into one string, taken either from src or from one Ext field, and the
 * ACTION_TYPE constants are the codes it branches on. Beyond that selection the types only hold
 * plain fields behind getters and setters.
 */
package com.zenvidor.hongyan.android.function.recommend.girl.bean;

import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.share.ShareBean;

import java.util.List;

public class AdvertBean implements IBean {
//    action=100是VIP图标点击跳转，action=101是优票图标点击跳转
    public static final int ACTION_TYPE_VIP_CLICK=100;
    public static final int ACTION_TYPE_YOUPIAO_CLICK=101;
    /**
     * Codes compared with Advert.action in getActionUrl; any code not listed here falls into that
     * method's final branch.
     */
    public static final int ACTION_TYPE_SPACE=0;
    public static final int ACTION_TYPE_LIVE=1;
    public static final int ACTION_TYPE_ACTIVITY=2;
    public static final int ACTION_TYPE_THIRD_PARTY=3;
    public static final int ACTION_TYPE_QUICK_CHAT=5;
    public static final int ACTION_TYPE_CHAT_ROOM=6;
    /**
     * Static nested, so it can be created without an AdvertBean, though its Ext field has an
     * inner-class type that does need one.
     */
    public static class Advert implements IBean {
        private String title;//图片上显示的标题
        private int action;
        private String src;
        private Ext ext;
        private ShareBean share;

        public int getAction() {
            return action;
        }

        public Ext getExt() {
            return ext;
        }

        public ShareBean getShare() {
            return share;
        }

        public String getSrc() {
            return src;
        }

        public String getTitle() {
            return title;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setExt(Ext ext) {
            this.ext = ext;
        }

        public void setShare(ShareBean share) {
            this.share = share;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Picks the string by action: 0 gives ext.beauty_uid, 2 and 3 give ext.url, 100 and 101
         * give src, and every other code gives ext.live_id. Branches that read ext return null
         * when ext is null. Example: action 6 with ext.live_id "x" and ext.room_id "y" returns
         * "x", since room_id is not read here.
         */
        public String getActionUrl(){
            String url = null;
            if(action == ACTION_TYPE_SPACE){
                url = ext!=null?ext.beauty_uid:null;
            }else if(action == ACTION_TYPE_ACTIVITY){
                url = ext!=null?ext.url:null;
            }else if(action == ACTION_TYPE_VIP_CLICK){
                url = src;
            }else if(action == ACTION_TYPE_YOUPIAO_CLICK){
                url = src;
            }else if(action == ACTION_TYPE_THIRD_PARTY){
                url = ext!=null?ext.url:null;
            }else {
                url = ext!=null?ext.live_id:null;
            }

            return url;
        }
    }

    /**
     * Inner, non-static class: creating one in code needs an enclosing instance, as in bean.new
     * Ext().
     */
    public class Ext implements IBean {
        private String beauty_uid;
        private String live_id;
        private String room_id;
        private String url;

        public String getBeauty_uid() {
            return beauty_uid;
        }

        public String getLive_id() {
            return live_id;
        }

        public String getRoom_id() {
            return room_id;
        }

        public String getUrl() {
            return url;
        }

        public void setBeauty_uid(String beauty_uid) {
            this.beauty_uid = beauty_uid;
        }

        public void setLive_id(String live_id) {
            this.live_id = live_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Inner class holding two ints, h and w, that start at 0; nothing here relates them or checks
     * them.
     */
    public class ImgRatio implements IBean {
        private int h;
        private int w;

        public int getH() {
            return h;
        }

        public int getW() {
            return w;
        }

        public void setH(int h) {
            this.h = h;
        }

        public void setW(int w) {
            this.w = w;
        }
    }

    /**
     * Null until setAdvert is called; getAdvert returns this same list, not a copy.
     */
    private List<Advert> advert;
    private ImgRatio ratio;

    public List<Advert> getAdvert() {
        return advert;
    }

    public ImgRatio getRatio() {
        return ratio;
    }

    public void setAdvert(List<Advert> advert) {
        this.advert = advert;
    }

    public void setRatio(ImgRatio ratio) {
        this.ratio = ratio;
    }
}
