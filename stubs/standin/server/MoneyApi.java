// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's money screens (VIP and coin purchase, orders, wallet, earnings, withdrawal, invites).
// Billing is not rebuilt: an order stays waiting for payment (pay_status 3) until a test's own
// call settles it (settle); no endpoint the app can reach pays one.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the money endpoints on the server and keeps their state in the server's store: the
 * config, the order map and the gift and invite lists are store tables, while VIP time, ID-check
 * state and withdrawn totals live in each user's extra map. Orders made by buy or yeepayorder
 * start at pay status 3, and settle delivers their coins or VIP at most once, guarded by
 * chargeStatus. Earnings are summed from the gift and invite lists on each call, with gift gold
 * divided by gold_per_rmb, less the withdrawn totals kept in extra. weixin/audit accepts only the
 * photo keys that an earlier weixin/auth2 call issued.
 */
public final class MoneyApi {
    private static final long DAY = 24L * 3600 * 1000;
    private static final AtomicInteger nextOrder = new AtomicInteger(5000);

    private MoneyApi() {
    }

    /** An order made by "buy" or "yeepayorder". */
    static final class Order {
        String id;
        Store.User user;
        int buyType;
        JSONObject product;
        /** 0 cancelled, 1 paid, 2 failed, 3 waiting for payment. */
        int payStatus = 3;
        int chargeStatus;
    }

    /**
     * The catalogue and pay settings: VIP plans, coin charges, the pay ways offered and which
     * merchant serves pay ways 0 (alipay | aliwap) and 1 (wxwappay | jiaxinyun | sixpay | wxpay).
     * Tests may change it.
     */
    public static JSONObject config(StandInServer server) {
        return server.store.table("money.config", () -> {
            try {
                return new JSONObject()
                        .put("svip_config", new JSONArray()
                                .put(plan(0, 1, 30, 300, "", 0))
                                .put(plan(1, 3, 78, 780, "送10元话费", 0))
                                .put(plan(2, 12, 268, 2680, "送30元话费", 0))
                                .put(plan(3, 0, 598, 5980, "", 1)))
                        .put("default_selected_index", 1)
                        .put("svip_instruction", new JSONArray()
                                .put(new JSONObject().put("icon", "").put("title", "查看访客"))
                                .put(new JSONObject().put("icon", "").put("title", "专属标识")))
                        .put("zhekou", new JSONObject().put("android", new JSONArray("[1.0,1.0,1.0]")))
                        .put("answer_phone", "")
                        .put("answer_tips", "")
                        .put("paycharge", new JSONArray()
                                .put(charge(60, 6, ""))
                                .put(charge(300, 30, ""))
                                .put(charge(980, 98, ""))
                                .put(charge(6480, 648, "送500")))
                        .put("default_selected_pay_way", 1)
                        .put("discount_tips", "")
                        .put("payway", new JSONObject().put("0", "支付宝").put("1", "微信").put("2", "银联"))
                        .put("payway_for_buy_vip", new JSONObject().put("0", "支付宝").put("1", "微信").put("10", "红颜币"))
                        .put("merchant", new JSONObject().put("0", "alipay").put("1", "wxwappay"))
                        .put("gold_per_rmb", 10)
                        .put("reward_rules", new JSONArray().put("好友通过你的邀请注册，你得到奖励").put("奖励满10元可提现"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static JSONObject plan(int index, int month, int money, int gold, String bonus, int forever) throws JSONException {
        return new JSONObject().put("index", index).put("month", month).put("money", money).put("gold", gold)
                .put("songhuafei", bonus).put("forever_vip", forever);
    }

    private static JSONObject charge(int gold, int money, String bonus) throws JSONException {
        return new JSONObject().put("gold", gold).put("money", money).put("old_money", money)
                .put("discount_type", bonus.isEmpty() ? 0 : 1).put("discount_text", bonus);
    }

    static Map<String, Order> orders(StandInServer server) {
        return server.store.table("money.orders", LinkedHashMap::new);
    }

    static List<JSONObject> list(StandInServer server, String name) {
        return server.store.table(name, ArrayList::new);
    }

    /**
     * Settles an order as a test's own call: 1 paid (the coins or VIP are delivered), 0
     * cancelled, 2 failed. The app cannot reach this.
     */
    public static void settle(StandInServer server, String orderId, int payStatus) {
        synchronized (server.store) {
            Order order = orders(server).get(orderId);
            order.payStatus = payStatus;
            if (payStatus == 1 && order.chargeStatus == 0) {
                order.chargeStatus = 1;
                if (order.buyType == 1) {
                    grantVip(order.user, order.product);
                } else {
                    order.user.gold += order.product.optLong("gold");
                    MineApi.trade(server, order.user.uid, "充值", 501, order.product.optLong("gold"));
                }
            }
        }
    }

    /** The newest order of an account, or null. */
    public static String lastOrder(StandInServer server, Store.User user) {
        String last = null;
        synchronized (server.store) {
            for (Order order : orders(server).values()) {
                if (order.user == user) {
                    last = order.id;
                }
            }
        }
        return last;
    }

    /** Extends the account's VIP by the plan's months, or makes it lifetime VIP. */
    static void grantVip(Store.User user, JSONObject plan) {
        user.svip = 1;
        if (!plan.optString("songhuafei").isEmpty()) {
            user.extra.put("huafei_due", plan.optString("songhuafei"));
        }
        if (plan.optInt("forever_vip") == 1) {
            user.extra.put("svip_forever", true);
        } else {
            long until = Math.max(System.currentTimeMillis(), (Long) user.extra.getOrDefault("svip_until", 0L));
            user.extra.put("svip_until", until + plan.optInt("month") * 30 * DAY);
        }
    }

    /** The VIP time left as usercenterbaseV3 carries it (SvipRemain): {month, day, forever}. */
    public static JSONObject svipRemain(Store.User user) throws JSONException {
        boolean forever = Boolean.TRUE.equals(user.extra.get("svip_forever"));
        long left = Math.max(0, (Long) user.extra.getOrDefault("svip_until", 0L) - System.currentTimeMillis());
        long days = (left + DAY - 1) / DAY;
        return new JSONObject().put("month", forever ? 0 : days / 30).put("day", forever ? 0 : days % 30)
                .put("forever", forever ? 1 : 0);
    }

    /** Records a gift sent (total gold); the receiver earns it (wallet detail, earnings). */
    public static void logGift(StandInServer server, Store.User from, Store.User to, String giftName, long gold) {
        try {
            synchronized (server.store) {
                list(server, "money.gifts").add(new JSONObject().put("from", from.uid).put("to", to.uid)
                        .put("gift_name", giftName).put("sum_gold", gold).put("time", System.currentTimeMillis()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records that an account registered through another's invite, with the inviter's reward (yuan). */
    public static void recordInvite(StandInServer server, Store.User inviter, Store.User invited, int reward) {
        try {
            synchronized (server.store) {
                list(server, "money.invites").add(new JSONObject().put("inviter", inviter.uid)
                        .put("nickname", invited.nickname).put("reward", reward).put("time", System.currentTimeMillis()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(millis));
    }

    private static JSONObject product(JSONObject config, int buyType, int item) {
        JSONArray items = config.optJSONArray(buyType == 1 ? "svip_config" : "paycharge");
        for (int i = 0; i < items.length(); i++) {
            JSONObject product = items.optJSONObject(i);
            if (buyType == 1 ? product.optInt("index") == item : i == item) {
                return product;
            }
        }
        throw new ApiError(1, "商品不存在");
    }

    private static Order newOrder(StandInServer server, Store.User user, int buyType, JSONObject product) {
        Order order = new Order();
        order.id = "HY" + nextOrder.incrementAndGet();
        order.user = user;
        order.buyType = buyType;
        order.product = product;
        orders(server).put(order.id, order);
        return order;
    }

    /** Gold earned from gifts received. */
    private static long giftsReceived(StandInServer server, Store.User user) {
        long sum = 0;
        for (JSONObject gift : list(server, "money.gifts")) {
            if (gift.optString("to").equals(user.uid)) {
                sum += gift.optLong("sum_gold");
            }
        }
        return sum;
    }

    private static int invitesEarned(StandInServer server, Store.User user) {
        int sum = 0;
        for (JSONObject invite : list(server, "money.invites")) {
            if (invite.optString("inviter").equals(user.uid)) {
                sum += invite.optInt("reward");
            }
        }
        return sum;
    }

    private static float withdrawn(Store.User user, String key) {
        return ((Number) user.extra.getOrDefault(key, 0f)).floatValue();
    }

    static void register(StandInServer server) {
        Object lock = server.store;
        server.route("svipconfig", call -> {
            synchronized (lock) {
                JSONObject config = config(server);
                JSONObject data = new JSONObject();
                for (String key : new String[]{"svip_config", "default_selected_index", "svip_instruction",
                        "default_selected_pay_way", "zhekou", "answer_phone", "answer_tips"}) {
                    data.put(key, config.get(key));
                }
                return data;
            }
        });
        server.route("paycharge", call -> {
            synchronized (lock) {
                JSONObject config = config(server);
                JSONArray plans = config.getJSONArray("svip_config");
                JSONArray hot = new JSONArray();
                for (int i = 0; i < plans.length(); i++) {
                    hot.put(new JSONObject(plans.getJSONObject(i).toString()).put("zhekou", config.get("zhekou")));
                }
                return new JSONObject().put("paycharge", config.get("paycharge")).put("hotvip", hot)
                        .put("default_selected_pay_way", config.get("default_selected_pay_way"))
                        .put("discount_tips", config.get("discount_tips"))
                        .put("chargeServiceAgreementSrc", server.base() + "web/charge_agreement");
            }
        });
        server.routeRaw("web/charge_agreement", (call, exchange) -> StandInServer.send(exchange, 200,
                "text/html; charset=utf-8", "<html><body>充值服务协议</body></html>".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        server.route("usergold", call -> new JSONObject().put("gold", call.me().gold));
        server.route("payway", call -> config(server).getJSONObject("payway"));
        server.route("payway_for_buy_vip", call -> config(server).getJSONObject("payway_for_buy_vip"));
        server.route("buy", call -> {
            Store.User me = call.me();
            int buyType = call.getInt("buy_type", 0);
            int payWay = call.getInt("pay_way", -1);
            synchronized (lock) {
                JSONObject config = config(server);
                String merchant = config.getJSONObject("merchant").optString(String.valueOf(payWay), null);
                if (merchant == null) {
                    throw new ApiError(1, "不支持的支付方式");
                }
                Order order = newOrder(server, me, buyType, product(config, buyType, call.getInt("buy_item", -1)));
                int money = order.product.optInt("money");
                // Large-amount check: what the account paid before plus this order.
                int total = money;
                for (Order paid : orders(server).values()) {
                    if (paid.user == me && paid.payStatus == 1) {
                        total += paid.product.optInt("money");
                    }
                }
                JSONObject data = new JSONObject().put("order_id", order.id).put("out_trade_no", order.id)
                        .put("t_money_by_product", total).put("mch_name", merchant);
                switch (merchant) {
                    case "alipay":
                        return data.put("signatures", "out_trade_no=" + order.id + "&total_fee=" + money + "&subject=hongyan");
                    case "aliwap":
                    case "wxwappay":
                        return data.put("pay_info", server.base() + "pay/page?order_id=" + order.id);
                    case "jiaxinyun":
                        return data.put("token_id", order.id);
                    case "sixpay":
                        return data.put("notify_url", server.base() + "pay/notify").put("total_fee", money * 100)
                                .put("goods_name", buyType == 1 ? "VIP" : order.product.optInt("gold") + "红颜币");
                    default:
                        return data.put("appid", "wx-standin").put("mch_id", "standin").put("prepay_id", order.id)
                                .put("nonce_str", order.id).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                                .put("sign2", "");
                }
            }
        });
        server.route("yeepayorder", call -> {
            synchronized (lock) {
                Order order = newOrder(server, call.me(), 0, product(config(server), 0, call.getInt("charge", -1)));
                return new JSONObject().put("pay_url", server.base() + "pay/page?order_id=" + order.id);
            }
        });
        // The pay page of an order: its amount and state (the payment itself is not rebuilt).
        server.routeRaw("pay/page", (call, exchange) -> {
            Order order = orders(server).get(call.get("order_id", ""));
            String text = order == null ? "no such order"
                    : "order " + order.id + ": " + order.product.optInt("money") + " yuan, pay_status " + order.payStatus;
            StandInServer.send(exchange, order == null ? 404 : 200, "text/html; charset=utf-8",
                    ("<html><body>" + text + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
        server.route("orderstatus", call -> {
            Store.User me = call.me();
            synchronized (lock) {
                Order order = orders(server).get(call.get("order_id", ""));
                if (order == null || order.user != me) {
                    throw new ApiError(1, "订单不存在");
                }
                return new JSONObject().put("pay_status", order.payStatus).put("charge_status", order.chargeStatus);
            }
        });
        // VIP bought with coins: the plan's gold comes off the balance.
        server.route("gold/buyvip", call -> {
            Store.User me = call.me();
            synchronized (lock) {
                JSONObject plan = product(config(server), 1, call.getInt("month_type", -1));
                long price = plan.optLong("gold");
                if (me.gold < price) {
                    throw new ApiError(2, "红颜币余额不足");
                }
                me.gold -= price;
                grantVip(me, plan);
                MineApi.trade(server, me.uid, "开通会员", 500, price);
                return new JSONObject().put("gold", me.gold).put("svip_remain", svipRemain(me));
            }
        });
        // The phone credit that came with a VIP plan, claimed once to a phone number.
        server.route("huafei/apply", call -> {
            Store.User me = call.me();
            if (!call.require("phone").matches("1\\d{10}")) {
                throw new ApiError(1, "手机号码有误");
            }
            if (me.extra.remove("huafei_due") == null) {
                throw new ApiError(1, "没有可领取的话费");
            }
            me.extra.put("huafei_phone", call.get("phone"));
            return null;
        });
        server.route("beauty/gift_log", call -> {
            Store.User me = call.me();
            int page = Math.max(1, call.getInt("page", 1));
            int size = 20;
            synchronized (lock) {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject gift : list(server, "money.gifts")) {
                    boolean sent = gift.optString("from").equals(me.uid);
                    if (sent || gift.optString("to").equals(me.uid)) {
                        Store.User other = server.store.user(gift.optString(sent ? "to" : "from"));
                        mine.add(0, new JSONObject().put("gift_name", gift.optString("gift_name"))
                                .put("time", time(gift.optLong("time")))
                                .put("nickname", other == null ? "" : other.nickname)
                                .put("sum_gold", (sent ? "-" : "+") + gift.optLong("sum_gold")));
                    }
                }
                JSONArray items = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                    items.put(mine.get(i));
                }
                return new JSONObject().put("page", new JSONObject().put("current_page", page)
                        .put("last_page", Math.max(1, (mine.size() + size - 1) / size)).put("list", items));
            }
        });
        server.route("beauty/income", call -> {
            Store.User me = call.me();
            synchronized (lock) {
                int perRmb = config(server).optInt("gold_per_rmb", 10);
                long earned = giftsReceived(server, me);
                long left = earned - Math.round(withdrawn(me, "withdrawn_rmb") * perRmb);
                return new JSONObject().put("can_draw_money", me.role == 1 ? 1 : 0).put("gold", earned)
                        .put("tixian_gold", left).put("rmb", left / (double) perRmb);
            }
        });
        // Withdrawal to WeChat needs a bound WeChat (wx_unionid), the official account followed
        // (wx_follows_mp, done in WeChat) and an ID check (id_audit: "pending", "passed"); all in
        // User.extra. There is no reviewer: an ID check stays pending unless a test passes it.
        server.route("wx/jianchabangding-android", call -> {
            Store.User me = call.me();
            boolean bound = me.extra.get("wx_unionid") != null;
            boolean follows = Boolean.TRUE.equals(me.extra.get("wx_follows_mp"));
            return new JSONObject().put("status", bound && follows ? 2 : bound ? 1 : 0);
        });
        server.route("weixin/auth2", call -> {
            Store.User me = call.me();
            Object audit = me.extra.get("id_audit");
            if (audit == null) {
                JSONObject tokens = new JSONObject();
                for (String side : new String[]{"front", "back", "body"}) {
                    String key = "idcard_" + me.uid + "_" + side + "_" + System.nanoTime() + ".jpg";
                    tokens.put(side + "_key", key).put(side + "_token", Integer.toHexString((key + me.token()).hashCode()));
                }
                me.extra.put("id_keys", tokens);
                return new JSONObject().put("status", 0).put("msg", "").put("idnotoken", tokens);
            }
            if ("pending".equals(audit)) {
                return new JSONObject().put("status", 1).put("msg", "实名认证审核中，请耐心等待");
            }
            return new JSONObject().put("status", 2).put("msg", "");
        });
        server.route("weixin/audit", call -> {
            Store.User me = call.me();
            JSONObject keys = (JSONObject) me.extra.get("id_keys");
            if (!call.require("idno").matches("(^[0-9]{15}$)|([0-9]{17}([0-9]|X)$)")) {
                throw new ApiError(1, "身份证号码有误");
            }
            for (String side : new String[]{"front", "back", "body"}) {
                String key = call.get(side + "_key");
                if (keys == null || !keys.optString(side + "_key").equals(key) || !CoreApi.files(server).containsKey(key)) {
                    throw new ApiError(1, "证件照片未上传");
                }
            }
            me.extra.put("id_no", call.get("idno"));
            me.extra.put("id_audit", "pending");
            return null;
        });
        // The WeChat profile of an authorized WeChat account, known by its openid (the sign-in
        // itself is not rebuilt: the openid and token come from the authorization result).
        server.route("wx/userinfo", call -> {
            String openId = call.require("openid");
            call.require("access_token");
            return new JSONObject().put("openid", openId).put("unionid", "union-" + openId)
                    .put("nickname", "微信用户" + openId).put("sex", 0).put("province", "").put("city", "")
                    .put("country", "CN").put("headimgurl", "").put("privilege", new JSONArray());
        });
        server.route("wx/uploadunionid-android", call -> {
            call.me().extra.put("wx_unionid", call.require("unionid"));
            return null;
        });
        server.route("weixin/userinfo", call -> {
            Store.User me = call.me();
            if (me.extra.get("wx_unionid") == null) {
                throw new ApiError(1, "未绑定微信");
            }
            return new JSONObject().put("nickname", me.extra.getOrDefault("wx_nickname", ""))
                    .put("headimgurl", me.extra.getOrDefault("wx_headimgurl", ""));
        });
        server.route("wx/hongbaotixian", call -> {
            Store.User me = call.me();
            synchronized (lock) {
                float amount;
                try {
                    amount = Float.parseFloat(call.require("total_amount"));
                } catch (NumberFormatException e) {
                    throw new ApiError(1, "提现金额有误");
                }
                float done = withdrawn(me, "withdrawn_rmb");
                float available = giftsReceived(server, me) / (float) config(server).optInt("gold_per_rmb", 10) - done;
                if (me.extra.get("wx_unionid") == null || !Boolean.TRUE.equals(me.extra.get("wx_follows_mp"))) {
                    throw new ApiError(1, "请先绑定微信并关注公众号");
                }
                if (amount <= 0 || amount > available) {
                    throw new ApiError(1, "可提现金额不足");
                }
                if (done == 0 && amount < 20) {
                    throw new ApiError(1, "首次提现金额需满20元");
                }
                me.extra.put("withdrawn_rmb", done + amount);
                return null;
            }
        });
        server.route("mini/sharerecords", call -> {
            Store.User me = call.me();
            synchronized (lock) {
                JSONArray detail = new JSONArray();
                JSONArray marquee = new JSONArray();
                for (JSONObject invite : list(server, "money.invites")) {
                    marquee.put(invite.optString("nickname") + " 接受邀请，邀请人获得" + invite.optInt("reward") + "元");
                    if (invite.optString("inviter").equals(me.uid)) {
                        detail.put(new JSONObject().put("nickname", invite.optString("nickname"))
                                .put("share_time", time(invite.optLong("time"))).put("reward", invite.optInt("reward")));
                    }
                }
                int all = invitesEarned(server, me);
                return new JSONObject().put("all_reward", all)
                        .put("available_money", all - (int) withdrawn(me, "invite_withdrawn"))
                        .put("share_title", "邀请好友注册红颜")
                        .put("share_img_src", server.base() + "files/invite_" + me.uid + ".png")
                        .put("qq_qr_code", server.base() + "files/invite_qq_" + me.uid + ".png")
                        .put("wx_qr_code", server.base() + "files/invite_wx_" + me.uid + ".png")
                        .put("detail", detail).put("marquee", marquee)
                        .put("reward_rules", config(server).getJSONArray("reward_rules"));
            }
        });
        // Invite rewards are paid through the WeChat mini program: the account must have bound it
        // there (mp_bound in User.extra) with its bind code.
        server.route("user/has_mp", call -> {
            Store.User me = call.me();
            boolean bound = Boolean.TRUE.equals(me.extra.get("mp_bound"));
            if (!bound) {
                call.msg = "请在红颜小程序中发送绑定码 HY" + me.uid + " 完成绑定";
            }
            return new JSONObject().put("is_apply", bound ? 1 : 0).put("code", "HY" + me.uid);
        });
        server.route("mini/withdrawmoney", call -> {
            Store.User me = call.me();
            synchronized (lock) {
                int money = call.getInt("money", 0);
                float done = withdrawn(me, "invite_withdrawn");
                if (!Boolean.TRUE.equals(me.extra.get("mp_bound"))) {
                    throw new ApiError(1, "请先绑定小程序");
                }
                if (money <= 0 || money > invitesEarned(server, me) - done) {
                    throw new ApiError(1, "可提现金额不足");
                }
                me.extra.put("invite_withdrawn", done + money);
                return null;
            }
        });
    }
}
