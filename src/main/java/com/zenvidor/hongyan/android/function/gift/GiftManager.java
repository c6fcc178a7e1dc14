package com.zenvidor.hongyan.android.function.gift;

import android.util.SparseArray;

import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift catalog, loaded from the server and kept in memory by id, plus the gift ids each send
 * panel type shows.
 */
public class GiftManager {

    public interface GiftListCallback {
        /** The ids of the panel's gifts, in panel order. */
        void onGiftsLoaded(int[] ids);
    }

    public interface GiftListener {
        void onGiftsLoaded(List<GiftBean> gifts);
    }

    private static GiftManager instance;

    private final SparseArray<GiftBean> gifts = new SparseArray<>();
    private final SparseArray<int[]> panelIds = new SparseArray<>();

    public static synchronized GiftManager getInstance() {
        if (instance == null) {
            instance = new GiftManager();
            // readers such as the gift animations take gifts by id without loading them first
            instance.requestGiftList(null);
        }
        return instance;
    }

    /**
     * Loads the gifts of a panel type. When the load fails, the ids loaded before are handed on,
     * if any.
     */
    public void loadGiftsByType(final int type, final GiftListCallback callback) {
        new GiftListRequest(type, new SecureRequest.ResponseListener<List<GiftBean>>() {
            @Override
            public void onSuccess(List<GiftBean> list) {
                int[] ids = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    GiftBean gift = list.get(i);
                    gifts.put(gift.getId(), gift);
                    ids[i] = gift.getId();
                }
                panelIds.put(type, ids);
                if (callback != null) {
                    callback.onGiftsLoaded(ids);
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                int[] ids = panelIds.get(type);
                if (ids != null && callback != null) {
                    callback.onGiftsLoaded(ids);
                }
            }
        }).post();
    }

    /**
     * Loads the whole catalog; on failure the gifts known so far are handed on.
     */
    public void requestGiftList(final GiftListener listener) {
        new GiftListRequest(GiftListRequest.ALL, new SecureRequest.ResponseListener<List<GiftBean>>() {
            @Override
            public void onSuccess(List<GiftBean> list) {
                for (GiftBean gift : list) {
                    gifts.put(gift.getId(), gift);
                }
                if (listener != null) {
                    listener.onGiftsLoaded(list);
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                if (listener != null) {
                    listener.onGiftsLoaded(knownGifts());
                }
            }
        }).post();
    }

    private List<GiftBean> knownGifts() {
        List<GiftBean> list = new ArrayList<>();
        for (int i = 0; i < gifts.size(); i++) {
            list.add(gifts.valueAt(i));
        }
        return list;
    }

    /**
     * A loaded gift, or null.
     */
    public GiftBean getGift(int id) {
        return gifts.get(id);
    }

    /**
     * The loaded gifts among ids, in the order given; null when ids is null.
     */
    public List<GiftBean> getGiftsByIds(int[] ids) {
        if (ids == null) {
            return null;
        }
        List<GiftBean> list = new ArrayList<>();
        for (int id : ids) {
            GiftBean gift = gifts.get(id);
            if (gift != null) {
                list.add(gift);
            }
        }
        return list;
    }
}
