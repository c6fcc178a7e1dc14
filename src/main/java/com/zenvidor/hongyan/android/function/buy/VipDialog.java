/*
 * Building the dialog inflates its layout, wires the grid and buttons, installs the dismiss
 * handler and then starts the plan request. The chosen plan lives in CacheManager's video type,
 * which is shared with VipMonthAdapter. A grid click writes the position there, the adapter reads
 * it to highlight a cell, buySelectedPlan reads it to pick the plan, and every dismiss resets it
 * to -1. The request starts inside the constructor, so a listener set afterwards hears only a
 * reply that arrives after it is set.
 */
package com.zenvidor.hongyan.android.function.buy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.cache.CacheManager;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

/**
 * Offers the VIP plans in a dialog. The plans are loaded when it is built; the action listener
 * hears when they arrived (the caller then shows the dialog) or failed. Buying opens BuyActivity
 * for the chosen plan. Every dismiss reaches the finish listener.
 */
public class VipDialog extends Dialog {

    public interface ActionListener {
        void onSuccess();

        void onCancel();
    }

    /** ActionListener under the name some callers use; a failed load is its onFailure. */
    public interface OnSuccessListener extends ActionListener {
        void onFailure();

        /**
         * The failure path of loadConfig calls onCancel. Here onCancel forwards to onFailure, so
         * an OnSuccessListener needs only onSuccess and onFailure.
         */
        @Override
        default void onCancel() {
            onFailure();
        }
    }

    public interface FinishListener {
        void onFinish();
    }

    /** FinishListener under the name some callers use. */
    public interface OnFinishListener extends FinishListener {
    }

    /**
     * Kept only to be passed into BuyActivity when a plan is bought.
     */
    private final int scene;
    private TextView titleView;
    private TextView messageView;
    private GridView planGrid;
    private VipMonthAdapter planAdapter;
    /**
     * Stays null until a reply with at least one plan arrives. buySelectedPlan does nothing while
     * it is null.
     */
    private VIPConfigKlBean config;
    private ActionListener actionListener;
    private FinishListener finishListener;

    /**
     * @param type  the purchase type shown (0: VIP)
     * @param scene the buy scene passed on to BuyActivity
     */
    public VipDialog(Context context, int type, int scene) {
        super(context);
        this.scene = scene;
        // Window features must be requested before content is set, or Android throws, so this line
        // has to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vip);
        initContent();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Resetting the shared selection on every dismiss means the next dialog or grid
                // starts from the server default rather than from a stale position.
                CacheManager.getInstance(getContext()).setVideoType(-1);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
        // Runs last, after initContent has created planAdapter, because a successful reply feeds
        // that adapter.
        loadConfig();
    }

    /**
     * Finds the views and binds the buttons and the plan grid.
     */
    public void initContent() {
        titleView = (TextView) findViewById(R.id.tv_vip_dialog_title);
        messageView = (TextView) findViewById(R.id.tv_vip_dialog_message);
        planGrid = (GridView) findViewById(R.id.gv_vip_plans);
        // initContent is public. If it runs again, the guard keeps the existing adapter and the
        // plans already set on it.
        if (planAdapter == null) {
            planAdapter = new VipMonthAdapter(getContext());
        }
        planGrid.setAdapter(planAdapter);
        planGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the clicked position as the selection. The redraw then lets getView move
                // the highlight to that cell.
                CacheManager.getInstance(getContext()).setVideoType(position);
                planAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_vip_dialog_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buySelectedPlan();
            }
        });
        findViewById(R.id.btn_vip_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadConfig() {
        new VipConfigRequest(new SecureRequest.ResponseListener<VIPConfigKlBean>() {
            @Override
            public void onSuccess(VIPConfigKlBean result) {
                // A null reply or an empty plan list is routed to the failure path. The listener
                // then hears onCancel and config stays null, so the buy button stays inert.
                if (result == null || result.getSvip_config() == null || result.getSvip_config().isEmpty()) {
                    onError(null);
                    return;
                }
                config = result;
                planAdapter.setData(result);
                if (actionListener != null) {
                    actionListener.onSuccess();
                }
            }

            @Override
            public void onError(ErrorCollector error) {
                if (actionListener != null) {
                    // A failed load only informs the listener. The dialog itself is not dismissed
                    // here.
                    actionListener.onCancel();
                }
            }
        }).post();
    }

    private void buySelectedPlan() {
        if (config == null) {
            return;
        }
        // Example with three plans: with nothing clicked the stored value is -1. A default of 1
        // picks index 1, and a default of 5 falls back to 0. A stored value of 2 from a click is
        // used as is.
        int index = CacheManager.getInstance(getContext()).getVideoType();
        if (index < 0 || index >= config.getSvip_config().size()) {
            index = config.getDefault_selected_index() < config.getSvip_config().size()
                    ? config.getDefault_selected_index() : 0;
        }
        VIPConfigKlBean.SvipConfigBean plan = config.getSvip_config().get(index);
        getContext().startActivity(BuyActivity.createIntent(getContext(), 1, plan.getIndex(),
                plan.getMonth(), plan.getMoney(), plan.getGold(), plan.getSonghuafei(), scene,
                config.getDefault_selected_pay_way(), config.getZhekou(), config.getAnswer_phone(),
                config.getAnswer_tips(), plan.getForever_vip()));
        // Dismissing after the purchase screen is opened also resets the selection to -1 and calls
        // the finish listener.
        dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title is turned off, so the title goes into the layout's own text view. That
        // view is found in the constructor, so this works on any built dialog.
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * Shares one slot with setActionListener, so whichever of the two is called last is the
     * listener that hears the load result.
     */
    public void setSuccessListener(OnSuccessListener listener) {
        actionListener = listener;
    }

    public void setFinishListener(FinishListener listener) {
        finishListener = listener;
    }
}
