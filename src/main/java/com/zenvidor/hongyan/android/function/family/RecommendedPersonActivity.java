/*
 * Lets the user pick one person from a chat room's online users and returns that person to the
 * calling activity. The room id arrives in the intent, and onCreate requests the room's online
 * users once through the loader. The response is filtered to users with role 1, 2 or 4 and a
 * nonzero microphone value. Tapping a row puts that user into the result intent under "UserBean",
 * sets RESULT_OK and closes the screen.
 */
package com.zenvidor.hongyan.android.function.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.SystemBarTintActivity;
import com.zenvidor.hongyan.android.function.family.event.BadgeWearEvent;
import com.zenvidor.hongyan.android.function.onlineuser.OnlineUserAdapter;
import com.zenvidor.hongyan.android.function.onlineuser.OnlineUserBean;
import com.zenvidor.hongyan.android.function.onlineuser.OnlineUserLoader;
import com.zenvidor.hongyan.android.function.onlineuser.OnlineUserPicker;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.zenvidor.hongyan.android.view.SimpleActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐的人界面
 */

public class RecommendedPersonActivity extends SystemBarTintActivity {
    private SimpleActionBar actionBar;
    private String chatRoomId;
    private OnlineUserLoader onlineUserLoader;
    private RecyclerView recyclerView;
    private OnlineUserAdapter adapter;
    private LinearLayout noDataLayout;
    /**
     * Opened for a result with request code 12321. The caller matches that code in
     * onActivityResult and reads the "UserBean" extra.
     */
    public static void start(Activity act, String chatRoomId) {
        Intent intent = new Intent(act, RecommendedPersonActivity.class);
        intent.putExtra("chatRoomId",chatRoomId);
        act.startActivityForResult(intent,12321);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_person);
        chatRoomId = getIntent().getStringExtra("chatRoomId");
        // The list views and adapter must exist before the loader is built, because its success
        // callback writes to adapter, recyclerView and noDataLayout.
        initList();
        initTitleBar();
        onlineUserLoader = new OnlineUserLoader(new SecureRequest.ResponseListener<OnlineUserBean>() {
            @Override
            public void onSuccess(OnlineUserBean obj) {
                List<OnlineUserBean.UserBean> list = new ArrayList<>();
                // Keeps only users whose role is 1, 2 or 4 and whose microphone value is not 0.
                // For example, a role 3 user, or a role 1 user with microphone 0, is dropped.
                for (int i =0;i<obj.getData().size();i++){
                    OnlineUserBean.UserBean userBean = obj.getData().get(i);
                    if((userBean.getRole() == 1||userBean.getRole() == 2||userBean.getRole() == 4)&&userBean.getMicrophone()!=0){
                        list.add(userBean);
                    }
                }
                // An empty filtered list shows the no-data view instead of the list. The adapter
                // still receives the empty list, so rows from an earlier load are cleared.
                if(list.size() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else {
                    noDataLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                adapter.setData(list);
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                // On failure only a toast is shown, and the views keep whatever state they had.
                ToastUtils.showToast(errorCollector.getMessage());
            }
        },chatRoomId);
        onlineUserLoader.request();
    }
    private void initList() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_recommend);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OnlineUserAdapter(this);
        adapter.setEditable(false);
        adapter.setOnUserSelectListener(new OnlineUserPicker.OnUserSelectListener() {
            @Override
            public void onUserSelected(View v, OnlineUserBean.UserBean userBean, int position) {
                // The selected UserBean travels in the result intent, so it must be Serializable
                // or Parcelable for putExtra to accept it.
                Intent intent = new Intent();
                intent.putExtra("UserBean",userBean);
                setResult(RESULT_OK,intent);
                finish();
            }

        });
        recyclerView.setAdapter(adapter);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_no_data);
    }


    private void initTitleBar() {
        actionBar = (SimpleActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(getString(R.string.family_recommended_person));
        actionBar.setupMenuItem();
        actionBar.setMenuItemPaddingLeft(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loader when the screen is destroyed. It is created in onCreate, so it is
        // non-null here.
        onlineUserLoader.release();
    }

    public void onEventMainThread(BadgeWearEvent event) {
    }
}
