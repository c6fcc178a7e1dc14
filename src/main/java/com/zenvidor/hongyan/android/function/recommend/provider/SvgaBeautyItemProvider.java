/*
 * Shows BeautyItemBean rows with an avatar and an SVGA animation on rows whose bean is flagged as
 * shining. The constructor hands "recommend.svga" to SVGAParser, and its completion callback
 * stores the resulting SVGAVideoEntity. When convert binds a shining row before that entity
 * exists, it leaves a listener that the callback invokes later. setShinePosition moves the shine
 * flag between beans and asks the list to rebind both rows. Tapping a row opens GirlDetailActivity
 * with the bean id.
 */
package com.zenvidor.hongyan.android.function.recommend.provider;

import android.content.Context;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.function.detail.GirlDetailActivity;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.BeautyItemBean;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoViewHolder;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

public class SvgaBeautyItemProvider extends ItemProvider<BeautyItemBean, HuaHuoViewHolder> {

    /**
     * A single field, replaced on each convert that finds no entity yet. It is consulted when the
     * parse completion arrives.
     */
    private SvgaReadyListener readyListener;

    /**
     * Null until the parse completion stores the entity; convert checks it before building a
     * drawable.
     */
    private SVGAVideoEntity svgaEntity;

    /**
     * Stays -1 until getItem returns a bean for a requested new position.
     */
    private int shinePosition = -1;

    public SvgaBeautyItemProvider() {
        SVGAParser.h_3.b().b("recommend.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void a(SVGAVideoEntity videoItem) {
                svgaEntity = videoItem;
                // A shining row that was bound before the entity arrived gets its drawable now
                // through the pending listener.
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Clears and rebinds the old row before flagging the new one. For example, moving from 2 to 5
     * unflags row 2, then flags row 5 and stores 5. If position 5 has no item, row 2 is still
     * cleared and shinePosition stays 2.
     */
    public void setShinePosition(int newPosition) {
        BeautyItemBean oldShineItem = getItem(shinePosition);
        if (oldShineItem != null) {
            oldShineItem.setShine(false);
            recyclerView.notifyItemChangedAtPosition(shinePosition);
        }
        BeautyItemBean newShineItem = getItem(newPosition);
        if (newShineItem != null) {
            newShineItem.setShine(true);
            recyclerView.notifyItemChangedAtPosition(newPosition);
            this.shinePosition = newPosition;
        }
    }


    @Override
    public boolean isForViewType(Object item, int position) {
        Class c = item.getClass();
        // Exact class match, so only BeautyItemBean instances themselves reach this provider.
        return c.equals(BeautyItemBean.class);
    }

    @Override
    public void convert(Context context, HuaHuoViewHolder huaHuoViewHolder, final BeautyItemBean beautyItemBean, int p) throws Exception {
        final SVGAImageView iv = (SVGAImageView) huaHuoViewHolder.findView(R.id.iv_svga_bg);
        // Tags the view with the bean it now shows, so a late onReady can tell whether the
        // recycled view has since been rebound.
        iv.setTag(R.id.iv_svga_bg, beautyItemBean);
        if (beautyItemBean.isShine()) {
            if (svgaEntity != null) {
                SVGADrawable svgaDrawable = new SVGADrawable(svgaEntity);
                iv.setImageDrawable(svgaDrawable);
                iv.b();
            } else {
                // 动画资源尚未解析完成，待就绪后再播放
                readyListener = new SvgaReadyListener() {
                    @Override
                    public void onReady() {
                        // Does nothing if the view now shows another bean or this bean stopped
                        // shining before the entity arrived.
                        if (iv.getTag(R.id.iv_svga_bg) != beautyItemBean || !beautyItemBean.isShine()) {
                            return;
                        }
                        SVGADrawable svgaDrawable = new SVGADrawable(svgaEntity);
                        iv.setImageDrawable(svgaDrawable);
                        iv.b();
                    }
                };
            }
        } else {
            // Non-shining rows drop the drawable so a recycled view does not keep the animation of
            // a previous shining row.
            iv.c();
            iv.setImageDrawable(null);
        }
        // The avatar is set for every row, shining or not.
        huaHuoViewHolder.setImageUrl(R.id.iv_avatar, beautyItemBean.getHeader_url());
    }

    @Override
    public void onClick(Context context, HuaHuoViewHolder holder, BeautyItemBean beautyItemBean, int position) {
        super.onClick(context, holder, beautyItemBean, position);
        GirlDetailActivity.start(context, String.valueOf(beautyItemBean.getId()));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_recommend_girl;
    }

    @Override
    public int getItemViewType() {
        return R.layout.item_recommend_girl;
    }

    public interface SvgaReadyListener {
        void onReady();
    }
}
