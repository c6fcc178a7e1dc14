/*
 * Shows a square of voice chat rooms: a banner ad, a row of category tags, and a room list
 * filtered by the selected tag. onViewCreated wires the list and the header, then starts the tag
 * request and the advert request. When the tags arrive, the default tag becomes selectedTag and
 * autoRefresh runs; the refresh listener then builds a RoomListRequest for selectedTag. Clicking a
 * tag changes selectedTag and refreshes again. Until the tag response arrives, selectedTag is null
 * and a refresh sends no request.
 */
package com.zenvidor.hongyan.android.function.voicechat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BaseFragment;
import com.zenvidor.hongyan.android.function.common.AdConstants;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.recommend.girl.view.CoverFlowBanner;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatRoomBean;
import com.zenvidor.hongyan.android.function.voicechat.bean.VoiceChatTagBean;
import com.zenvidor.hongyan.android.function.voicechat.provider.ChatRoomItemProvider;
import com.zenvidor.hongyan.android.function.voicechat.request.ChatTagRequest;
import com.zenvidor.hongyan.android.function.voicechat.request.RoomListRequest;
import com.zenvidor.hongyan.android.function.voicechat.view.CategoryDividerDecoration;
import com.zenvidor.hongyan.android.function.voicechat.view.ChatCategoryHeader;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.utils.recyclerview.HuaHuoRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrerel.devkit.recyclerview.DataView;
import com.renrerel.devkit.recyclerview.DevkitItem;
import com.renrerel.devkit.recyclerview.RefreshListener;
import com.renrerel.devkit.recyclerview.provider.ItemProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatSquareFragment extends BaseFragment implements ChatCategoryHeader.OnCategoryItemListener {

    private ChatCategoryHeader categoryHeader;
    private HuaHuoRecyclerView<DevkitItem> recyclerView;
    private ChatTagRequest tagRequest;
    private RoomListRequest roomRequest;
    private FrameLayout adContainer;
    private AdConstants advertRequest;
    private CoverFlowBanner banner;
    /**
     * The tag whose rooms the list shows. It is set from default_tag_id or by a click, and read by
     * each refresh.
     */
    private VoiceChatTagBean selectedTag;

    private void loadAdvert() {
        advertRequest = new AdConstants(AdConstants.POSITION_ID, new SecureRequest.ResponseListener<AdvertBean>() {
            @Override
            public void onSuccess(AdvertBean response) {
                // The banner is created once per fragment instance; later successful responses
                // leave the existing banner in place.
                if (banner == null) {
                    banner = new CoverFlowBanner(getActivity());
                    //为 banner 配置数据
                    banner.setData(response.getAdvert(), true, response.getRatio().getW() / response.getRatio().getH());
                    adContainer.addView(banner);
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        if (!advertRequest.isRequested()) {
            advertRequest.post();
        }
    }

    private void loadTags() {
        tagRequest = new ChatTagRequest(new SecureRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response != null) {
                    // The "tags" field is read as a JSON array string. Gson yields null when the
                    // field is missing or empty, and that null becomes an empty list below.
                    List<VoiceChatTagBean> data = new Gson().fromJson(response.optString("tags"),
                            new TypeToken<List<VoiceChatTagBean>>() {}.getType());
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    // optInt gives 0 when default_tag_id is absent, so in that case only a tag
                    // with id 0 is preselected.
                    showTags(data, response.optInt("default_tag_id"));
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                ToastUtils.showToast(error.getMessage());
            }
        });
        if(!tagRequest.isRequested()) {
            tagRequest.post();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_square, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adContainer = view.findViewById(R.id.fl_ad_container);

        recyclerView = view.findViewById(R.id.recycler);
        categoryHeader = view.findViewById(R.id.category_header);
        categoryHeader.setOnItemListener(this);

        recyclerView.setItemProviders(new ItemProvider[]{new ChatRoomItemProvider()});
        recyclerView.addItemDecoration(new CategoryDividerDecoration(getContext()));
        recyclerView.setOnRefresh(new RefreshListener() {
            @Override
            public void onRefresh(final DataView dataView) {
                // Without a selected tag the listener returns without telling the DataView
                // anything.
                if (selectedTag != null) {
                    roomRequest = new RoomListRequest(selectedTag.getId(), new SecureRequest.ResponseListener<List<VoiceChatRoomBean>>() {
                        @Override
                        public void onSuccess(List<VoiceChatRoomBean> response) {
                            if (response.size() <= 0) {
                                dataView.showEmpty();
                            } else {
                                dataView.showData(response);
                                recyclerView.onEmpty();
                            }
                        }

                        @Override
                        public void onError(ErrorCollector error) {
                            // This error path passes the whole collector to showResultMessage,
                            // unlike the getMessage toast used elsewhere in these files.
                            ToastUtils.showResultMessage(error);
                            dataView.onError();
                        }
                    });
                    if (!roomRequest.isRequested()) {
                        roomRequest.post();
                    }
                }
            }
        });

        loadTags();
        loadAdvert();
    }

    private void showTags(List<VoiceChatTagBean> tags, int defaultId) {
        // Scans every tag. If several share defaultId, the last one wins; if none matches,
        // selectedTag keeps its previous value, which is null on the first load.
        for (int i = 0; i < tags.size(); i++) {
            VoiceChatTagBean tag = tags.get(i);
            if (tag.getId() == defaultId) {
                selectedTag = tag;
            }
        }
        // The refresh started here reads the selectedTag chosen by the loop above.
        recyclerView.autoRefresh();
        categoryHeader.setTags(tags);
    }

    @Override
    public void onCategoryItemClick(VoiceChatTagBean tag, View item, int position) {
        // Id -1 opens the more-categories page instead of reloading. It is not kept as the
        // selected tag, so a later pull refresh still lists the tag selected before.
        if (tag.getId() == -1) {
            //打开更多分类页面
            VoiceChatMoreActivity.start(getContext());
        } else {
            // A real tag becomes the selection, and the list reloads for it.
            selectedTag = tag;
            recyclerView.autoRefresh();
        }
    }
}
