/*
 * Shows gift sends as two animated rows, slot 0 in the top parent and slot 1 in the bottom parent.
 * addAnimation turns a chat gift message or a locally sent GiftBean into an AnimItem; a send
 * matching a slot's current user and gift joins that slot's queue, and others wait in msg_map
 * grouped by user id until showNext gives them a free slot. A row enters through
 * LayoutChangeListener and SlideEndListener, then popInView bounces its count and either plays the
 * next queued send or, after 2 seconds idle, the handler slides the row out and frees the slot.
 */
package com.zenvidor.hongyan.android.function.voip.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.common.IBean;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.common.ExtInfo;
import com.zenvidor.hongyan.android.function.gift.GiftBean;
import com.zenvidor.hongyan.android.function.gift.GiftManager;
import com.zenvidor.hongyan.android.function.voip.message.VoipGiftMessage;
import com.zenvidor.hongyan.android.utils.ImageLoader;
import com.zenvidor.hongyan.android.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class LiveAnimationController2 {
    /**
     * uid1 and giftId1 identify the send in slot 0; -1 marks the slot free so showNext may fill
     * it.
     */
    private int uid1 = -1;//第一个位置 userid
    private int giftId1 = -1;//第一个位置 giftid
    private int uid2 = -1;//第二个位置 userid
    private int giftId2 = -1;//第二个位置 giftid
    private Context context;
    private ViewGroup t_parent;
    private ViewGroup b_parent;
    private View view2;//第二个位置的 view
    private View view1;//第一个位置的 view
    /**
     * True while a slot's entrance or count pop runs; addAnimation then only queues, and the end
     * of popInView picks the item up.
     */
    private boolean isAnimator1 = false;
    private boolean isAnimator2 = false;
    /**
     * True from the start of a slot's slide-out until it ends; meanwhile the slot takes no new
     * queue items and showNext skips it.
     */
    private boolean isSlidingOut1 = false;
    private boolean isSlidingOut2 = false;
    Interpolator interpolator = new AccelerateInterpolator();
    /**
     * These message codes must match the handler cases: 0 slides out slot 0, 1 slides out slot 1.
     */
    private int SHOW_ANIMATION1 = 0;
    private int SHOW_ANIMATION2 = 1;
    /**
     * Delayed messages here are the idle timeout after a count pop; addAnimation removes them when
     * a new combo item starts on that slot.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    slideOut(view1, 0);
                    break;
                case 1:
                    slideOut(view2, 1);
                    break;
            }
        }
    };
    /**
     * Digit drawables by colour tier: row 0 for counts under 50, row 1 for 50 to 99, row 2 for 100
     * and up; the column is the digit.
     */
    private int[][] numbers = {
            {R.drawable.live_giftcout_green_0, R.drawable.live_giftcout_green_1, R.drawable.live_giftcout_green_2,
                    R.drawable.live_giftcout_green_3, R.drawable.live_giftcout_green_4, R.drawable.live_giftcout_green_5,
                    R.drawable.live_giftcout_green_6, R.drawable.live_giftcout_green_7, R.drawable.live_giftcout_green_8,
                    R.drawable.live_giftcout_green_9},
            {R.drawable.live_giftcout_yellow_0, R.drawable.live_giftcout_yellow_1, R.drawable.live_giftcout_yellow_2,
                    R.drawable.live_giftcout_yellow_3, R.drawable.live_giftcout_yellow_4, R.drawable.live_giftcout_yellow_5,
                    R.drawable.live_giftcout_yellow_6, R.drawable.live_giftcout_yellow_7, R.drawable.live_giftcout_yellow_8,
                    R.drawable.live_giftcout_yellow_9},
            {R.drawable.live_giftcout_red_0, R.drawable.live_giftcout_red_1, R.drawable.live_giftcout_red_2,
                    R.drawable.live_giftcout_red_3, R.drawable.live_giftcout_red_4, R.drawable.live_giftcout_red_5,
                    R.drawable.live_giftcout_red_6, R.drawable.live_giftcout_red_7, R.drawable.live_giftcout_red_8,
                    R.drawable.live_giftcout_red_9}};
    /**
     * Combo tracking for the local user's own sends: the previous combo gift id and time, and its
     * running count.
     */
    private int lastGiftId = -1;
    private int giftCount = 1;
    private long lastGiftTime = Long.MAX_VALUE;
    /**
     * Further sends for the user currently in each slot, taken whole from msg_map when the slot is
     * filled.
     */
    private List<AnimItem> queue1;
    private List<AnimItem> queue2;
    /**
     * Pending sends keyed by user id, each list in arrival order, waiting for a free slot.
     */
    private SparseArray<List<AnimItem>> msg_map = new SparseArray<>();

    public LiveAnimationController2(ViewGroup t_parent, ViewGroup b_parent) {
        this.t_parent = t_parent;
        this.b_parent = b_parent;
        // Both parents must already hold a repeat_gift_layout; rows start GONE and showView makes
        // them visible.
        view1 = t_parent.findViewById(R.id.repeat_gift_layout);
        view2 = b_parent.findViewById(R.id.repeat_gift_layout);
        view1.setVisibility(View.GONE);
        view2.setVisibility(View.GONE);
        context = t_parent.getContext();
    }

    private void showNext() {
        // Slot 0 is filled before slot 1, each from the smallest pending user id since SparseArray
        // keeps keys sorted; the user's whole list becomes the slot queue and its first item is
        // shown now.
        if (msg_map.size() > 0 && uid1 == -1 && !isSlidingOut1) {
            uid1 = msg_map.keyAt(0);
            queue1 = msg_map.get(uid1);
            msg_map.remove(uid1);
            AnimItem item = queue1.remove(0);
            giftId1 = item.giftId;
            // A row is inflated only if the parent had none; otherwise the existing row is
            // rebound.
            if (view1 == null) {
                view1 = createItemView(t_parent, item);
                t_parent.addView(view1);
            } else {
                bindItem(view1, item);
            }
            showView(view1, 0);
        }
        if (msg_map.size() > 0 && uid2 == -1 && !isSlidingOut2) {
            uid2 = msg_map.keyAt(0);
            queue2 = msg_map.get(uid2);
            msg_map.remove(uid2);
            AnimItem item = queue2.remove(0);
            giftId2 = item.giftId;
            if (view2 == null) {
                view2 = createItemView(b_parent, item);
                b_parent.addView(view2);
            } else {
                bindItem(view2, item);
            }
            showView(view2, 1);
        }
    }

    private void updateCountView(View view, int value) {
        ViewGroup countContainer = (ViewGroup) view.findViewById(R.id.count_container);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Child count is digits plus one leading x image, e.g. 7 gives 2, 42 gives 3, 150 gives 4.
        int count;
        //图片的个数显示
        if (value < 10) {
            count = 2;
        } else if (value < 100) {
            count = 3;
        } else {
            count = String.valueOf(value).toCharArray().length + 1;
        }
        // Surplus images are removed from the front and missing ones appended, so the container is
        // reused across updates.
        while (countContainer.getChildCount() > count) {
            countContainer.removeViewAt(0);
        }
        while (countContainer.getChildCount() < count) {
            ImageView imageView = new ImageView(this.context);
            countContainer.addView(imageView, params);
        }
        //图片的数字显示
        if (value < 50) {
            ((ImageView) countContainer.getChildAt(0)).setImageResource(R.drawable.live_giftcout_green_x);
            // Green tier: for 23 child 1 shows 2 and child 2 shows 3; for 7 no tens image is set
            // and the units go to child 1.
            int tens = value / 10;
            if (tens > 0) {
                ((ImageView) countContainer.getChildAt(1)).setImageResource(numbers[0][tens]);
            }
            int units = value % 10;
            ((ImageView) countContainer.getChildAt(count - 1)).setImageResource(numbers[0][units]);
        } else if (value < 100) {
            ((ImageView) countContainer.getChildAt(0)).setImageResource(R.drawable.live_giftcout_yellow_x);
            // Yellow tier always has two digits, e.g. 75 sets 7 then 5.
            int tens = value / 10;
            ((ImageView) countContainer.getChildAt(1)).setImageResource(numbers[1][tens]);
            int units = value % 10;
            ((ImageView) countContainer.getChildAt(2)).setImageResource(numbers[1][units]);
        } else {
            ((ImageView) countContainer.getChildAt(0)).setImageResource(R.drawable.live_giftcout_red_x);
            // Red tier writes every decimal digit after the x, e.g. 150 fills children 1 to 3 with
            // 1, 5 and 0.
            char[] chars = String.valueOf(value).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int num = Integer.parseInt(String.valueOf(chars[i]));
                ((ImageView) countContainer.getChildAt(i + 1)).setImageResource(numbers[2][num]);
            }
        }
    }


    /**
     * 有大变小效果
     */
    final void popInView(View container, final int position) {
        // Marks the slot busy for the 500 ms bounce so addAnimation only queues meanwhile.
        setAnimating(position, true);
        container.setVisibility(View.VISIBLE);
        // Shrinks from 2.5 times size to normal around the view's centre.
        ScaleAnimation pop = new ScaleAnimation(2.5f, 1.0f, 2.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        pop.setDuration(500L);
        pop.setInterpolator(new BounceInterpolator());
        container.startAnimation(pop);
        pop.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAnimating(position, false);
                if (position == 0) {
                    // A waiting combo item is popped at once; otherwise the row slides out after 2
                    // seconds unless a new item cancels the message first.
                    if (queue1.size() > 0) {
                        showQueueAnim1();
                    } else {
                        handler.sendEmptyMessageDelayed(SHOW_ANIMATION1, 2000);
                    }
                } else {
                    if (queue2.size() > 0) {
                        showQueueAnim2();
                    } else {
                        handler.sendEmptyMessageDelayed(SHOW_ANIMATION2, 2000);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void addAnimation(Object obj) {
        if (obj == null) {
            return;
        }
        // Fields not set keep their defaults; on the GiftBean path uid stays 0.
        AnimItem firstItem = new AnimItem();
        if (obj instanceof io.rong.imlib.model.Message
                && ((io.rong.imlib.model.Message) obj).getContent() instanceof VoipGiftMessage) {
            io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) obj;
            VoipGiftMessage msg = (VoipGiftMessage) message.getContent();
            firstItem.uid = msg.getUid();
            firstItem.header = msg.getHeader();
            firstItem.nickName = msg.getNickname();
            firstItem.giftId = msg.getGift_id();
            // The arrival time is stamped here, not read from the message.
            firstItem.timeStamp = System.currentTimeMillis();
            firstItem.giftUrl = msg.getLargeGiftImage();
            firstItem.isVip = msg.isSvip();
            firstItem.level = msg.getLevel();
            // This value drives the count images, while giftArray feeds the quantity text.
            firstItem.count = msg.getLian_num();
            firstItem.u_ext = msg.getU_ext();
            firstItem.giftArray = msg.getNum();
            // The name comes from the local gift catalogue and stays null if the id is unknown
            // there.
            GiftBean gift = GiftManager.getInstance().getGift(firstItem.giftId);
            if (gift != null) {
                firstItem.giftName = gift.getName();
            }
        } else if (obj instanceof GiftBean) {//本人自己送出
            GiftBean gift = (GiftBean) obj;
            if (gift.isLianGift()) {
                // A combo gift counts up when the same id is sent again within 3000 ms of the
                // previous send: sends at 0, 2500 and 6000 ms give 1, 2, 1. With the initial
                // Long.MAX_VALUE the elapsed time is negative, so the first send is decided by the
                // id check.
                if (lastGiftId == gift.getId() && ((System.currentTimeMillis() - lastGiftTime) <= 3000)) {
                    giftCount++;
                } else {
                    giftCount = 1;
                }
                lastGiftId = gift.getId();
                lastGiftTime = System.currentTimeMillis();
            } else {
                // Non-combo gifts reset the count but leave the remembered combo id and time
                // untouched.
                giftCount = 1;
            }
            if (gift != null) {
                firstItem.giftName = gift.getName();
                firstItem.giftId = gift.getId();
                firstItem.giftUrl = gift.getImg().getImg1();
                // Avatar and name come from the logged-in account.
                firstItem.header = AccountManager.getInstance().getAccountInfo().getHeader();
                firstItem.nickName = AccountManager.getInstance().getAccountInfo().getNickname();
                firstItem.count = giftCount;
                firstItem.giftArray = gift.getGift_array();
            }
        }
        // A send continues a slot only when both user and gift match; if the row is idle it pops
        // at once and the pending slide-out is cancelled.
        if (uid1 == firstItem.uid && giftId1 == firstItem.giftId) {//用户ID、礼物ID一样、加到队列显示1
            if (!isSlidingOut1) {
                queue1.add(firstItem);
                if (!isAnimator1) {
                    showQueueAnim1();
                    handler.removeMessages(SHOW_ANIMATION1);
                }
            } else {
                // While the slot slides out, its queue is dropped, so the item waits in msg_map.
                // It is appended to any list already waiting for that uid.
                List<AnimItem> phminlist = msg_map.get(firstItem.uid);
                if (phminlist == null) {
                    phminlist = new ArrayList<>();
                }
                phminlist.add(firstItem);
                msg_map.put(firstItem.uid, phminlist);
            }
        } else if (uid2 == firstItem.uid && giftId2 == firstItem.giftId) {//用户ID、礼物ID一样、加到队列显示2
            if (!isSlidingOut2) {
                queue2.add(firstItem);
                if (!isAnimator2) {
                    showQueueAnim2();
                    handler.removeMessages(SHOW_ANIMATION2);
                }
            } else {
                List<AnimItem> phminlist = msg_map.get(firstItem.uid);
                if (phminlist == null) {
                    phminlist = new ArrayList<AnimItem>();
                }
                phminlist.add(firstItem);
                msg_map.put(firstItem.uid, phminlist);
            }
        } else {//都不符合生成新队列加到sparseArray,显示最新的动画
            // Otherwise the item joins the pending list for its user and showNext tries to give it
            // a free slot; with both slots busy it waits until a slide-out ends.
            List<AnimItem> maps = msg_map.get(firstItem.uid);
            if (maps != null) {
                maps.add(firstItem);
            } else {
                maps = new ArrayList<AnimItem>();
                maps.add(firstItem);
                msg_map.put(firstItem.uid, maps);
            }
            showNext();
        }

    }

    private void showQueueAnim2() {
        // Rebinds the row to the next queued send and bounces its count; both callers make sure
        // queue2 is not empty.
        AnimItem item = queue2.remove(0);
        bindItem(view2, item);
        popInView(view2.findViewById(R.id.count_container), 1);
    }

    /**
     * 显示view
     */
    private void showView(View actor, int position) {
        // Making the GONE row visible lays it out, which fires the one-shot listener that runs the
        // entrance; the slot stays busy until popInView finishes.
        actor.addOnLayoutChangeListener(new LayoutChangeListener(this, actor, position));
        actor.setVisibility(View.VISIBLE);
        setAnimating(position, true);
    }

    //上移淡化消失,结束后显示下一条数据
    private void slideOut(final View actor, final int position) {
        if (actor != null) {
            if (position == 0) {
                // Set first so addAnimation stops feeding this slot's queue while it leaves.
                isSlidingOut1 = true;
            } else {
                isSlidingOut2 = true;
            }
            // Moves up by two thirds of the height with integer division, e.g. 90 px gives -60,
            // while fading to 0.1 over 200 ms.
            ObjectAnimator slideAnimator = ObjectAnimator
                    .ofFloat(actor, "translationY",
                            0,
                            0 - actor.getHeight() * 2 / 3);//快速向上演出
            slideAnimator.setDuration(200);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(actor, "alpha", 1, 0.1f);//快速淡出
            objectAnimator.setDuration(200);
            final AnimatorSet slideOutSet = new AnimatorSet();
            slideOutSet.playTogether(slideAnimator, objectAnimator);
            slideOutSet.start();
            slideOutSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restores position and alpha so the next entrance starts from the laid-out
                    // place, then frees the slot and lets showNext fill it.
                    resetView(actor);
                    actor.setVisibility(View.GONE);
                    if (position == 0) {
                        isSlidingOut1 = false;
                        uid1 = -1;
                        giftId1 = -1;
                    } else {
                        isSlidingOut2 = false;
                        uid2 = -1;
                        giftId2 = -1;
                    }
                    showNext();
                }
            });
        }
    }

    private void resetView(View actor) {
        actor.setTranslationX(0);
        actor.setTranslationY(0);
        actor.setAlpha(1);
    }

    /**
     * Any position other than 0 counts as slot 1.
     */
    private void setAnimating(int pos, boolean isAnimating) {
        if (pos == 0) {
            isAnimator1 = isAnimating;
        } else {
            isAnimator2 = isAnimating;

        }
    }

    private void showQueueAnim1() {
        AnimItem item = queue1.remove(0);
        bindItem(view1, item);
        popInView(view1.findViewById(R.id.count_container), 0);
    }

    private View createItemView(ViewGroup group, AnimItem item) {
        // Inflated with the parent's layout params but not attached; showNext adds it.
        View view = LayoutInflater.from(context).inflate(R.layout.live_repeat_gift_layout, group, false);
        bindItem(view, item);
        return view;
    }

    /**
     * One gift send as shown in a row; count drives the count images and giftArray the quantity
     * text.
     */
    public class AnimItem implements IBean {
        public int uid;
        public String header;
        public String nickName;
        public String giftName;
        public int giftId;
        public long timeStamp;
        public String giftUrl;
        public boolean isVip;
        public int level;
        public int count;
        public int giftArray;//x多少个
        public ExtInfo u_ext;
    }

    /**
     * Fills avatar, VIP mark, border, name, gift text, image and quantity, then rebuilds the count
     * images; the border falls back to -1 when no extension info is present.
     */
    private void bindItem(View view, AnimItem item) {
        HeaderView header = (HeaderView) view.findViewById(R.id.avatar);
        header.setHeaderUrl(item.header);
        header.setIsVip(item.isVip);
        if (item.u_ext != null) {
            header.setBorder(0, item.u_ext.getBiankuang().getUser_star_beauty_biankuang());
        } else {
            header.setBorder(0, -1);
        }
        ((TextView) view.findViewById(R.id.name)).setText(item.nickName);
        ((TextView) view.findViewById(R.id.gift_text)).setText(context.getString(R.string.live_send_a_gift, item.giftName));
        ImageView img_gift = (ImageView) view.findViewById(R.id.gift);

        ImageLoader.display(item.giftUrl, img_gift, item.giftId);
        ((TextView) view.findViewById(R.id.tv_gift_count_lian)).setText(context.getString(R.string.msg_gift_send_count, item.giftArray));
        updateCountView(view, item.count);
    }
}
