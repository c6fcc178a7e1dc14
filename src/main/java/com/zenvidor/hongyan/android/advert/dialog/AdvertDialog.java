/*
 * Fetches an advert from the server and, when one with an image arrives, shows it in a dimmed
 * dialog that the back key cannot dismiss. The static show method runs the request through a
 * shared static handle so only one fetch is in flight at a time. Its success callback builds a
 * dialog, gives it the first advert through showAdvert and shows it. Tapping the image carries out
 * the advert's action and closes the dialog; the close button only closes it.
 */
package com.zenvidor.hongyan.android.advert.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.log.Logger;
import com.zenvidor.hongyan.android.function.common.AdConstants;
import com.zenvidor.hongyan.android.function.message.bean.MessageEvent2;
import com.zenvidor.hongyan.android.function.mine.view.BaseDialog;
import com.zenvidor.hongyan.android.function.recommend.girl.bean.AdvertBean;
import com.zenvidor.hongyan.android.function.voicechat.VoiceChatHelper;
import com.zenvidor.hongyan.android.function.webview.WebviewActivity;
import com.zenvidor.hongyan.android.utils.DensityUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.image.ImageLoader;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;
import com.joooonho.SelectableRoundedImageView;

/**
 * 广告框
 */
public class AdvertDialog extends BaseDialog {

    private SelectableRoundedImageView adImage;
    private final View contentView;
    /**
     * Set by showAdvert and read by the image click handler, so showAdvert must run before the
     * image can be tapped.
     */
    private AdvertBean.Advert advert;
    /**
     * Shared by all instances; it is non-null only while a fetch is pending, and both callbacks
     * set it back to null.
     */
    private static AdConstants adRequest;

    public AdvertDialog(Context context) {
        this(context, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With cancelling off, the dialog closes only through the close button or a tap on the
        // advert.
        setCancelable(false);

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(contentView);
    }

    public AdvertDialog(Context context, int theme) {
        super(context, theme);
        // Inflated here rather than in onCreate so bindListeners can find its views at
        // construction; onCreate then installs this same view.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_ad, null);

        bindListeners(contentView);
    }

    public static void show(final Context context, int adType) {
        // A request that is still running makes this call a no-op, so repeated calls do not stack
        // dialogs.
        if (adRequest != null && adRequest.isRunning()) {
            return;
        }

        adRequest = new AdConstants(adType, new SecureRequest.ResponseListener<AdvertBean>() {
            @Override
            public void onSuccess(AdvertBean advertBean) {
                // Cleared before anything else so a later show call can start a fresh request.
                adRequest = null;
                // Only the first advert in the list is shown, and nothing is shown when the list
                // is missing or empty or its image source is empty.
                if (advertBean != null && advertBean.getAdvert() != null && advertBean.getAdvert().size() !=0) {
                    AdvertBean.Advert advert = advertBean.getAdvert().get(0);
                    if (advert.getSrc().length() != 0) {
                        AdvertDialog advertDialog = new AdvertDialog(context);
                        advertDialog.showAdvert(advert);
                        advertDialog.show();
                    }
                }
            }

            @Override
            public void onError(ErrorCollector errorCollector) {
                adRequest = null;
                ToastUtils.showToast(errorCollector.getMessage());
            }
        });

        if (!adRequest.isRunning()) {
            adRequest.execute();
        }
    }

    @Override
    protected void setDialogWidthAndHeight() {
        Logger.debug("wb", "----------------- ad setDialogWidthAndHeight ------------------");
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        // Example: with a screen width of 1080 the dialog is 900 wide.
        params.width = DensityUtils.screenWidth - 180;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);

        View ll_container = contentView.findViewById(R.id.ll_container);
        ViewGroup.LayoutParams lp = ll_container.getLayoutParams();
        lp.width = params.width - 20;
        // Keeps the 287 by 284 aspect: a 900-wide window gives a container 880 wide and 880 * 284
        // / 287 = 870 high after integer division.
        lp.height = lp.width * 284 / 287;
    }

    private void bindListeners(View contentView) {
        contentView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        adImage = (SelectableRoundedImageView) contentView.findViewById(R.id.iv_ad);
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int action = advert.getAction();
                // Action 2 opens the advert's URL in a web view, 5 posts a MessageEvent2 with 0, 6
                // joins a voice room; any other value does nothing but close.
                switch (action) {
                    //web
                    case 2:
                        String actionUrl = advert.getActionUrl();
                        WebviewActivity.openUrl(context, actionUrl);
                        break;
                    case 5:
                        sfApplication.postEvent(new MessageEvent2(0));
                        break;
                    //语音房间
                    case 6:
                        // Expects room_id in the advert's ext data to be a decimal integer string.
                        int roomId = Integer.parseInt(advert.getExt().getRoom_id());
                        VoiceChatHelper.joinRoom(context, roomId);
                        break;
                }

                // Runs after every action, including unknown ones, so a tap always closes the
                // dialog.
                dismiss();
            }
        });
    }

    public void showAdvert(AdvertBean.Advert advert){
        this.advert = advert;
        String src = advert.getSrc();
        ImageLoader.getInstance().displayImage(src,adImage);
    }
}
