/*
 * Tracks, for one peer, the counts of sent and received messages, a qinmi score with its level,
 * and a huihe count kept in step with the server. Construction requests the level tables from
 * QinmiduConfigHolder, registers on the application event bus, and starts two asynchronous loads:
 * the server huihe count and the local database row of counts. notifyIfReady waits for both,
 * reconciles them and reports to the ResultListener. After that, onMessage and
 * incrementReceiveCount call updateLevel. It projects the score from min(send, receive) minus
 * syncedCount and commits and uploads only when the projection reaches a higher level. release
 * uploads any pending delta and unregisters from the bus.
 */
package com.zenvidor.hongyan.android.function.message.helper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.db.BeautyRecordDb;
import com.zenvidor.hongyan.android.db.QueryCallback;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.message.bean.CommonQinmiLevelBean;
import com.zenvidor.hongyan.android.function.message.bean.GiftUpgradeBean;
import com.zenvidor.hongyan.android.function.message.bean.QinmiduConfig;
import com.zenvidor.hongyan.android.function.message.bean.UpdateHuiheNumBean;
import com.zenvidor.hongyan.android.function.message.provide.AudioAndVideoTipsMessage;
import com.zenvidor.hongyan.android.function.message.provide.GiftMessage;
import com.zenvidor.hongyan.android.function.message.request.HuiheNumRequest;
import com.zenvidor.hongyan.android.function.message.request.UpdateHuiheNumRequest;
import com.zenvidor.hongyan.android.image.LevelBadges;
import com.zenvidor.hongyan.android.utils.network.ErrorCollector;
import com.zenvidor.hongyan.android.utils.network.SecureRequest;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;

public class QinmiLevelTracker {

    /**
     * Assigned in loadHistory from the application's database field.
     */
    private BeautyRecordDb db;
    /**
     * sendCount and receiveCount mirror the database row; onMessage raises sendCount and
     * incrementReceiveCount raises receiveCount.
     */
    private int sendCount;
    private int receiveCount;
    private int minCount;
    private int huiheNum = 0;

    /**
     * The min(send, receive) already accounted for; updateLevel measures its delta from this
     * value.
     */
    private int syncedCount;

    /**
     * Both flags must be true before notifyIfReady acts.
     */
    private boolean huiheLoaded = false;
    private boolean historyLoaded = false;
    /**
     * Last delta computed by updateLevel that has not been uploaded. It is zeroed when an upload
     * succeeds and sent by release if positive.
     */
    private int pendingDelta;
    /**
     * Accumulates honey passed to updateLevel while no level-up occurs; it is reset to 0 on a
     * level-up.
     */
    private int extraHoney = 0;
    private ImageView levelIcon;
    private ResultListener listener;
    private String selfId;
    private String peerId;
    private CommonQinmiLevelBean levelBean;
    private int qinmiNum;
    private int level;
    private QinmiduConfig config;

    private ArrayList<Integer> huiheList;
    private ArrayList<Integer> qinmiNumList;
    private ArrayList<Integer> upgradeNeedList;
    private ArrayList<Float> factorList;

    /**
     * If the config is already loaded, the callback runs synchronously before the fields below are
     * set. The threshold list is copied and extended with its last value plus the last qinmi_num,
     * giving the top level an upper bound. For example, need [0,100,300] with a last qinmi_num of
     * 200 becomes [0,100,300,500].
     */
    public QinmiLevelTracker(Context context, String selfId1, String peerId1, ResultListener listener1) {
        QinmiduConfigHolder.getInstance().whenReady(new QinmiduConfigHolder.ConfigCallback() {
            @Override
            public void onConfigLoaded(QinmiduConfig config1) {
                config = config1;
                huiheList = config.getConfig().getHuihe();
                qinmiNumList = config.getConfig().getQinmi_num();
                upgradeNeedList = new ArrayList<Integer>(config.getConfig().getQinmi_upgrade_need());
                int upNeed = upgradeNeedList.get(upgradeNeedList.size() - 1);
                int qinNum = qinmiNumList.get(qinmiNumList.size() - 1);
                upgradeNeedList.add(upNeed + qinNum);
                factorList = config.getConfig().getFactor();
            }
        });
        listener = listener1;
        selfId = selfId1;
        peerId = peerId1;
        sfApplication.registerBus(this);
        init();
    }

    /**
     * Needs setLevelIcon to have been called first. The icon is shown with the event's level
     * unless isShenhePassed is true, in which case it is hidden.
     */
    public void onEventMainThread(final GiftUpgradeBean e) {
        if (!AccountManager.getInstance().isShenhePassed()) {
            levelIcon.setVisibility(View.VISIBLE);
            level = e.getQinmi_upgrade_gift().getCurrent_qinmi_level();
            levelIcon.setBackgroundResource(LevelBadges.getBadgeRes(e.getQinmi_upgrade_gift().getCurrent_qinmi_level()));
        } else {
            levelIcon.setVisibility(View.GONE);
        }

    }

    /**
     * On error the listener gets onFail and huiheLoaded stays false, so notifyIfReady never
     * reports success.
     */
    private void loadHuiheNum() {
        HuiheNumRequest qinmiHuiheRequest = new HuiheNumRequest(peerId,
                new SecureRequest.ResponseListener<Integer>() {
                    @Override
                    public void onSuccess(Integer num) {
                        setHuiheNum(num);
                        huiheLoaded = true;
                        notifyIfReady();
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                        listener.onFail();
                    }
                });
        qinmiHuiheRequest.execute();
    }

    /**
     * This notifyIfReady returns at once unless both loads have already finished synchronously.
     */
    private void init() {
        loadHuiheNum();
        loadHistory();
        notifyIfReady();
    }

    /**
     * Example: a local 12 against a server 9 uploads 3 with updateListener true, so the listener
     * is notified here and again when that upload succeeds. A local 5 against a server 9 just
     * adopts 9.
     */
    private void notifyIfReady() {
        if (!historyLoaded || !huiheLoaded) return;

        if (syncedCount != huiheNum) {
            if (syncedCount > huiheNum) {
                uploadHuihe(syncedCount - huiheNum, true);
            } else {
                syncedCount = huiheNum;
            }
        }
        listener.onSuccess();
    }

    /**
     * With a null id it returns before setting historyLoaded, so the tracker never becomes ready.
     * With no row, a zero row is inserted and zeros are used. With several rows, the last one read
     * wins.
     */
    private void loadHistory() {
        db = sfApplication.getInstance().database;
        if (selfId == null || peerId == null) {
            return;
        }
        db.queryRecord(selfId, peerId, new QueryCallback() {
            @Override
            public void onQueryResult(Cursor cursor) {
                int sendCount = 0;
                int receiveCount = 0;
                int min = 0;
                if (cursor == null || cursor.getCount() == 0) {
                    db.insertCounts(selfId, peerId, sendCount, receiveCount, min, null);
                } else {
                    try {
                        while (cursor.moveToNext()) {
                            sendCount = cursor.getInt(cursor.getColumnIndex("send_count"));
                            receiveCount = cursor.getInt(cursor.getColumnIndex("receive_count"));
                            min = Math.min(sendCount, receiveCount);
                        }
                    } catch (Exception e) {
                        cursor.close();
                    } finally {
                        cursor.close();
                    }
                }
                QinmiLevelTracker.this.sendCount = sendCount;
                QinmiLevelTracker.this.receiveCount = receiveCount;
                QinmiLevelTracker.this.minCount = min;
                setSyncedCount(min);
                historyLoaded = true;
                notifyIfReady();
            }
        });
    }

    /**
     * Returns i where need[i] <= score < need[i+1], and -1 below the first bound or at or above
     * the last. With [0,100,300,500], a score of 150 gives 1 and 500 gives -1.
     */
    private int findLevelIndex(int qinmiNum) {
        int levelIndex = -1;
        for (int i = 0; i < upgradeNeedList.size() - 1; i++) {
            int startQinmi = upgradeNeedList.get(i);
            if (i < upgradeNeedList.size() - 1) {
                int endQinmi = upgradeNeedList.get(i + 1);
                if (startQinmi <= qinmiNum && qinmiNum < endQinmi) {
                    levelIndex = i;
                    break;
                }
            } else {
                if (qinmiNum < startQinmi) {
                    levelIndex = i;
                }
            }
        }
        return levelIndex;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSyncedCount(int syncedCount1) {
        syncedCount = syncedCount1;
    }

    public void setHuiheNum(int huiheNum1) {
        huiheNum = huiheNum1;
    }

    public void setLevelBean(CommonQinmiLevelBean levelBean1) {
        levelBean = levelBean1;
        qinmiNum = levelBean.getQinmi_num();
        level = levelBean.getQinmi().getLevel();
    }

    public int getLevel2() {
        return level;
    }

    /**
     * Passes no extra honey.
     */
    public void incrementReceiveCount() {
        int rc = ++receiveCount;
        updateLevel(sendCount, rc, 0);
    }

    /**
     * Changes the score without checking for a level change.
     */
    public void addQinmi(int honey) {
        qinmiNum += honey;
    }

    /**
     * Relies on the config callback having run. Trace with need [0,100,300,500] and factor[1] =
     * 1.5: a score of 90 is index 0. With send 12, receive 10 and synced 2, the delta is 8, and
     * round(8 * 1.5) + 90 = 102, which is index 1. The score becomes 102, synced becomes 10 and 8
     * is uploaded. Had the total stayed below 100, nothing would be committed except pendingDelta
     * and the accumulated extraHoney.
     */
    public void updateLevel(int sendCount1, int receiveCount1, int extraHoney1) {
        int levelIndex;
        levelIndex = findLevelIndex(qinmiNum);
        int newCount;
        if (levelIndex != -1) {
            newCount = Math.min(sendCount1, receiveCount1) - syncedCount;
            pendingDelta = newCount;
            extraHoney += extraHoney1;
            // At the top level there is no next factor, so no projection is made.
            if (levelIndex < qinmiNumList.size() - 1) {
                float nextFactor = factorList.get(levelIndex + 1);
                int honey = Math.round(newCount * nextFactor);
                honey += qinmiNum + extraHoney;
                int nextLevelIndex = findLevelIndex(honey);
                if (nextLevelIndex > levelIndex) {
                    qinmiNum = honey;
                    syncedCount = Math.min(sendCount1, receiveCount1);
                    extraHoney = 0;
                    uploadHuihe(newCount, false);
                }
            }
        }
    }

    /**
     * Sends the delta as a string. On success it clears pendingDelta and, if an icon is set,
     * updates the level from the response. Errors are ignored and leave pendingDelta as it was.
     */
    private void uploadHuihe(int newCount, final boolean updateListener) {
        UpdateHuiheNumRequest qinmiHuiheRequest = new UpdateHuiheNumRequest(peerId, newCount + "",
                new SecureRequest.ResponseListener<UpdateHuiheNumBean>() {
                    @Override
                    public void onSuccess(UpdateHuiheNumBean bean) {
                        pendingDelta = 0;
                        if (levelIcon != null) {
                            level = bean.getQinmi().getLevel();
                            levelIcon.setBackgroundResource(LevelBadges.getBadgeRes(bean.getQinmi().getLevel()));

                        }
                        if (updateListener) {
                            listener.onSuccess();
                            huiheNum = syncedCount;
                        }
                    }

                    @Override
                    public void onError(ErrorCollector error) {
                    }
                });
        qinmiHuiheRequest.execute();
    }

    /**
     * Must be called when the tracker is no longer used, so the bus registration made in the
     * constructor is removed.
     */
    public void release() {
        if (pendingDelta > 0) {
            uploadHuihe(pendingDelta, false);
        }
        sfApplication.unregisterBus(this);
    }

    public void setLevelIcon(ImageView levelIcon1) {
        levelIcon = levelIcon1;
    }

    /**
     * Every message raises sendCount, whatever its type. For an audio or video tip, the hongyanbi
     * string is parsed as honey (NumberFormatException if it is not an integer), and the count is
     * not written to the database. Other types outside the three checked here raise the count only
     * in memory.
     */
    public void onMessage(Message rceivedMsg) {
        UIMessage received = UIMessage.obtain(rceivedMsg);
        final MessageContent content = received.getContent();
        sendCount++;
        int extraHoney = 0;
        if (content instanceof AudioAndVideoTipsMessage) {
            extraHoney = Integer.parseInt(((AudioAndVideoTipsMessage) content).getHongyanbi());
            updateLevel(sendCount, receiveCount, extraHoney);
        }
        if (content instanceof GiftMessage) {
            extraHoney = ((GiftMessage) content).getHoney();
            // The gift's honey is added to qinmiNum before the projection.
            addQinmi(extraHoney);
            // 发送的消息数量改变
            db.updateSendCount(selfId, peerId, sendCount, null);
            // 判断亲密度是否升级
            updateLevel(sendCount, receiveCount, 0);
        }
        if (content instanceof TextMessage || content instanceof VoiceMessage || content instanceof ImageMessage) {
            // 发送的消息数量改变
            db.updateSendCount(selfId, peerId, sendCount, null);
            // 判断亲密度是否升级
            updateLevel(sendCount, receiveCount, extraHoney);
        }
    }


    /**
     * onSuccess may fire more than once; see notifyIfReady.
     */
    public interface ResultListener {
        public void onSuccess();

        public void onFail();
    }
}
