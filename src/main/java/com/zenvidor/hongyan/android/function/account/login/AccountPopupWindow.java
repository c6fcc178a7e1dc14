/*
 * Shows the saved accounts as a dropdown list in a full-width popup, where the user can pick one
 * to fill the login form or delete one. The adapter reads the account list from PreferenceHelper
 * once, when the adapter is built. Each list entry is a map from account to password. Picking a
 * row hands the pair to the AccountSelectListener and closes the popup. Deleting a row writes the
 * shortened list back to preferences and reports it through onAccountsChanged.
 */
package com.zenvidor.hongyan.android.function.account.login;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.message.view.BasePopupWindow;

import java.util.List;
import java.util.Map;

public class AccountPopupWindow extends BasePopupWindow {

    /**
     * Holds the list view from the popup layout; findViews sets it.
     */
    private RecyclerView recyclerView;
    /**
     * Receives row picks and deletions. It may stay null, and then tapping a row neither reports
     * the pick nor closes the popup.
     */
    private AccountSelectListener listener;

    public AccountPopupWindow(Context context) {
        super(context, R.layout.user_login_popupwindow_layout);
        // The popup spans the full width and is only as tall as its rows.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Depends on recyclerView having been found by findViews; if this ran first, the calls here
     * would hit a null view.
     */
    @Override
    protected void setupRecyclerView() {
        recyclerView.setAdapter(new AccountAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.user_login_rv);
    }

    public void setListener(AccountSelectListener listener) {
        this.listener = listener;
    }

    public interface AccountSelectListener {
        public void onAccountSelected(String account, String password);

        public void onAccountsChanged(List<Map<String, String>> accounts);
    }

    /**
     * Binds each saved account to a row with a name, a clear icon and a clickable body.
     */
    class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Loaded once per adapter. Removals edit this list in place and then save it back.
         */
        private List<Map<String, String>> accounts = PreferenceHelper.getInstance(context).getAccountList();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.user_login_item_layout, parent, false);
            return new AccountViewHolder(itemView);
        }

        // at most five saved accounts are listed
        @Override
        public int getItemCount() {
            // List entries past the fifth stay stored but get no row, so they cannot be picked or
            // deleted here.
            return accounts.size() > 5 ? 5 : accounts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each entry is expected to hold one account-to-password pair. The loop keeps the last
            // pair it sees, and an empty map leaves both values null.
            Map<String, String> accountAndPassword = accounts.get(position);
            String account = null;
            String password = null;
            for (String key : accountAndPassword.keySet()) {
                account = key;
                password = accountAndPassword.get(key);
            }
            // Copied to finals so the click listener below can capture them.
            final String finalAccount = account;
            final String finalPassword = password;
            final AccountViewHolder viewHolder = (AccountViewHolder) holder;
            viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAccountSelected(finalAccount, finalPassword);
                        // The dismiss sits inside the null check, so without a listener the tap
                        // has no visible effect.
                        AccountPopupWindow.this.dismiss();
                    }
                }
            });
            viewHolder.nameText.setText(account);
            viewHolder.clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time, then saves the whole list so
                    // the next popup and restoreSavedAccount see the deletion.
                    accounts.remove(position);
                    PreferenceHelper.getInstance(context).saveAccountList(accounts);
                    // The full refresh rebinds every row, which also renews the positions the
                    // click listeners captured.
                    AccountAdapter.this.notifyDataSetChanged();
                    if (listener != null) {
                        listener.onAccountsChanged(accounts);
                    }
                }
            });
        }

        /**
         * Caches the three views looked up in the row layout.
         */
        class AccountViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;
            private ImageView clearIcon;
            private LinearLayout contentLayout;

            public AccountViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.user_tv);
                clearIcon = (ImageView) itemView.findViewById(R.id.iv_clear_account);
                contentLayout = (LinearLayout) itemView.findViewById(R.id.content_ll);
            }
        }
    }
}
