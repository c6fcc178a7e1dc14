// Part of the stand-in for the app's HTTP API server, which cannot be had here: the endpoints of
// the app's voice chat rooms, their rankings and the families. Rooms, seats, PKs, red envelopes
// and families live in the server's store; what happens in a room reaches the app as chat room
// messages through the IM stand-in (ImStandInHub), as the IM service would carry them.
package standin.server;

import com.zenvidor.hongyan.android.function.voicechat.message.ChatRoomGiftMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.DownMicroNotifyMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.EntranceMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.KickOffUserMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityEndMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.PKActivityStartMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.RedEnvelopePrepareMessage;
import com.zenvidor.hongyan.android.function.voicechat.message.UpperMicroNotifyMessage;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomsApi {
    private static final int SEATS = 8;
    private static final AtomicInteger nextId = new AtomicInteger(8000);

    /** One microphone seat: status 0 open, 1 forbidden, 2 blocked; uid "" when empty. */
    public static final class Seat {
        public final int num;
        public String uid = "";
        public int status;

        Seat(int num) {
            this.num = num;
        }
    }

    /** A room's PK between two teams (1 blue, 2 red), each led by a user on a seat. */
    public static final class Pk {
        public final String id;
        public final String theme;
        public final long startTime;
        public final long endTime;
        public final long resultEndTime;
        /** Team number to its leader's uid. */
        public final Map<Integer, String> leaders = new LinkedHashMap<>();
        /** Supporter uid to team number. */
        public final Map<String, Integer> members = new LinkedHashMap<>();
        /** Team number to the gold its leader was given during the PK. */
        public final Map<Integer, Integer> scores = new LinkedHashMap<>();
        /** Giver uid to the gold given to a leader during the PK. */
        public final Map<String, Integer> given = new LinkedHashMap<>();
        public int winner;
        public boolean ended;

        Pk(String id, String theme, long startTime, long endTime) {
            this.id = id;
            this.theme = theme;
            this.startTime = startTime;
            this.endTime = endTime;
            this.resultEndTime = endTime + 60;
        }
    }

    /** A red envelope of gold given in a room: shares are taken one per user until none is left. */
    public static final class RedPacket {
        public final int id;
        public final Store.User giver;
        public final long startTime;
        public final long endTime;
        public final List<Integer> shares = new ArrayList<>();
        /** Grabber uid to the gold taken. */
        public final Map<String, Integer> taken = new LinkedHashMap<>();

        RedPacket(int id, Store.User giver, long startTime, long endTime) {
            this.id = id;
            this.giver = giver;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /** A voice room, owned by a host. */
    public static final class Room {
        public final int id;
        public final Store.User owner;
        public String name;
        public String picture = "";
        public String subtitle = "";
        public String announcement = "";
        public int tagId;
        public int familyId;
        public int screenStatus;
        public int heartbeatInterval = 5;
        /** Gold a user must hold to enter; 0 for a free room. */
        public long enterGold;
        /** Whether users (role 0) need a VIP membership to take a seat. */
        public boolean vipSeats;
        public final Set<String> followers = new LinkedHashSet<>();
        public final Set<String> online = new LinkedHashSet<>();
        /** Users a manager has barred from the public screen. */
        public final Set<String> silenced = new LinkedHashSet<>();
        public final Seat[] seats = new Seat[SEATS];
        /** Gold given in the room, by giver uid. */
        public final Map<String, Long> contribution = new LinkedHashMap<>();
        public Pk pk;
        public RedPacket redPacket;

        Room(int id, Store.User owner, String name, int tagId) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.tagId = tagId;
            for (int i = 0; i < SEATS; i++) {
                seats[i] = new Seat(i + 1);
            }
        }

        public long score() {
            long score = 0;
            for (long gold : contribution.values()) {
                score += gold;
            }
            return score;
        }

        public Seat seatOf(String uid) {
            for (Seat seat : seats) {
                if (seat.uid.equals(uid)) {
                    return seat;
                }
            }
            return null;
        }
    }

    /** A family: its members give in its room and wear its badge. */
    public static final class Family {
        public final int id;
        public final String name;
        public String avatar = "";
        public String greet;
        public int price;
        public int roomId;
        /** Whether a join without a host's recommendation waits for approval. */
        public boolean approval;
        /** Member uid to the gold given in the family's room since joining. */
        public final Map<String, Long> members = new LinkedHashMap<>();
        public final Set<String> applicants = new LinkedHashSet<>();

        Family(int id, String name) {
            this.id = id;
            this.name = name;
            this.greet = "欢迎加入" + name;
        }
    }

    private RoomsApi() {
    }

    public static Map<Integer, Room> rooms(StandInServer server) {
        return server.store.table("rooms", LinkedHashMap::new);
    }

    public static Map<Integer, Family> families(StandInServer server) {
        return server.store.table("families", LinkedHashMap::new);
    }

    /** The room categories that room/tags hands out, in order; the first is the default. */
    public static Map<Integer, String> tags(StandInServer server) {
        return server.store.table("room_tags", () -> {
            Map<Integer, String> tags = new LinkedHashMap<>();
            String[] names = {"热门", "交友", "唱歌", "情感", "游戏", "闲聊"};
            for (int i = 0; i < names.length; i++) {
                tags.put(i + 1, names[i]);
            }
            return tags;
        });
    }

    /** Opens a room owned by a host, listed under the tag. */
    public static Room addRoom(StandInServer server, Store.User owner, String name, int tagId) {
        Room room = new Room(nextId.incrementAndGet(), owner, name, tagId);
        synchronized (server.store) {
            rooms(server).put(room.id, room);
        }
        return room;
    }

    /** Makes a family whose room is the given one, joined for the price in gold. */
    public static Family addFamily(StandInServer server, Room room, String name, int price) {
        Family family = new Family(nextId.incrementAndGet(), name);
        family.price = price;
        family.roomId = room.id;
        synchronized (server.store) {
            families(server).put(family.id, family);
            room.familyId = family.id;
        }
        return family;
    }

    /** A member puts the family's badge on (as family/wear does). */
    public static void wear(StandInServer server, Store.User user, Family family) {
        synchronized (server.store) {
            worn(server).put(user.uid, family.id);
        }
    }

    /** The name of the family whose badge the user wears, "" for none. */
    public static String badgeOf(StandInServer server, Store.User user) {
        synchronized (server.store) {
            Integer id = worn(server).get(user.uid);
            Family family = id == null ? null : families(server).get(id);
            return family == null ? "" : family.name;
        }
    }

    /** Another user takes a seat (as after their own joinmicro); the room is told. */
    public static void seat(StandInServer server, Room room, Store.User user, int num) {
        synchronized (server.store) {
            Seat old = room.seatOf(user.uid);
            if (old != null) {
                old.uid = "";
            }
            room.seats[num - 1].uid = user.uid;
            room.online.add(user.uid);
        }
        tell(room, user.uid, new UpperMicroNotifyMessage(num, Integer.parseInt(user.uid), user.nickname, user.header, user.role, null));
    }

    /** The owner puts a user out of the room, seat and all; the room is told. */
    public static void kick(StandInServer server, Room room, Store.User user) {
        synchronized (server.store) {
            room.online.remove(user.uid);
            Seat seat = room.seatOf(user.uid);
            if (seat != null) {
                seat.uid = "";
            }
        }
        tell(room, room.owner.uid, new KickOffUserMessage(Integer.parseInt(user.uid)));
    }

    /**
     * The owner starts a PK of the given length between the users on two seats (blue team 1, red
     * team 2); the room is told.
     */
    public static Pk startPk(StandInServer server, Room room, String theme, int blueSeat, int redSeat, int seconds) {
        long now = System.currentTimeMillis() / 1000;
        Pk pk = new Pk("pk" + nextId.incrementAndGet(), theme, now, now + seconds);
        synchronized (server.store) {
            pk.leaders.put(1, room.seats[blueSeat - 1].uid);
            pk.leaders.put(2, room.seats[redSeat - 1].uid);
            pk.scores.put(1, 0);
            pk.scores.put(2, 0);
            room.pk = pk;
        }
        tell(room, room.owner.uid, new PKActivityStartMessage(0, Integer.parseInt(pk.leaders.get(1)), Integer.parseInt(pk.leaders.get(2))));
        return pk;
    }

    /**
     * Ends the room's PK: the team with more supporters plus gold wins, 0 is a tie. The room is
     * told the winners ("" for a tie): the winning leader as anchor and its supporter who gave
     * most as user.
     */
    public static void endPk(StandInServer server, Room room) throws Exception {
        JSONObject winner = new JSONObject();
        synchronized (server.store) {
            Pk pk = room.pk;
            if (pk == null || pk.ended) {
                return;
            }
            pk.ended = true;
            int blue = pk.scores.get(1) + count(pk, 1);
            int red = pk.scores.get(2) + count(pk, 2);
            pk.winner = red == blue ? 0 : blue > red ? 1 : 2;
            if (pk.winner != 0) {
                winner.put("anchor", pkUser(server.store.user(pk.leaders.get(pk.winner))));
                String mvp = null;
                for (Map.Entry<String, Integer> member : pk.members.entrySet()) {
                    int gold = pk.given.getOrDefault(member.getKey(), 0);
                    if (member.getValue() == pk.winner && (mvp == null || gold > pk.given.getOrDefault(mvp, 0))) {
                        mvp = member.getKey();
                    }
                }
                if (mvp != null) {
                    winner.put("user", pkUser(server.store.user(mvp)));
                }
            }
        }
        tell(room, room.owner.uid, new PKActivityEndMessage(winner.length() == 0 ? "" : winner.toString()));
    }

    private static JSONObject pkUser(Store.User user) throws Exception {
        return new JSONObject().put("nickName", user.nickname).put("portrait", user.header);
    }

    /**
     * A user gives a red envelope of gold in shares to a room: it opens for grabbing after
     * delaySeconds and closes a minute later; the room is told.
     */
    public static RedPacket giveRedPacket(StandInServer server, Room room, Store.User giver, int gold, int shares, int delaySeconds) {
        long now = System.currentTimeMillis() / 1000;
        RedPacket packet = new RedPacket(nextId.incrementAndGet(), giver, now + delaySeconds, now + delaySeconds + 60);
        Random random = new Random(packet.id);
        int left = gold;
        for (int i = shares; i > 1; i--) {
            int share = Math.min(1 + random.nextInt(Math.max(1, 2 * left / i - 1)), left - (i - 1));
            packet.shares.add(share);
            left -= share;
        }
        packet.shares.add(left);
        synchronized (server.store) {
            giver.gold -= gold;
            room.redPacket = packet;
        }
        RedEnvelopePrepareMessage message = new RedEnvelopePrepareMessage();
        message.setRoomID(room.id);
        message.setRoomName(room.name);
        message.setRedEnvelopeID(packet.id);
        message.setStartTime((int) packet.startTime);
        message.setEndTime((int) packet.endTime);
        message.setGiverName(giver.nickname);
        message.setHeader(giver.header);
        tell(room, giver.uid, message);
        return packet;
    }

    /**
     * A gift given in a room (the gift endpoint calls this for scene 9, relate_id the room): the
     * room's ranking, its family member's share and a running PK's score of the receiving leader
     * grow by its gold, and the room is told.
     */
    public static void giftGiven(StandInServer server, int roomId, Store.User giver, Store.User receiver,
                                 String giftName, int count, long gold) {
        Room room;
        synchronized (server.store) {
            room = rooms(server).get(roomId);
            if (room == null) {
                return;
            }
            room.contribution.merge(giver.uid, gold, Long::sum);
            Family family = families(server).get(room.familyId);
            if (family != null && family.members.containsKey(giver.uid)) {
                family.members.merge(giver.uid, gold, Long::sum);
            }
            Pk pk = room.pk;
            if (pk != null && !pk.ended) {
                for (Map.Entry<Integer, String> leader : pk.leaders.entrySet()) {
                    if (leader.getValue().equals(receiver.uid)) {
                        pk.scores.merge(leader.getKey(), (int) gold, Integer::sum);
                        pk.given.merge(giver.uid, (int) gold, Integer::sum);
                    }
                }
            }
        }
        tell(room, giver.uid, new ChatRoomGiftMessage(Integer.parseInt(giver.uid), giver.nickname, giver.header,
                number(giver.level), receiver.nickname, receiver.header, giftName, count, (int) gold));
    }

    /** Hands a message to the room's members through the IM service. */
    public static void tell(Room room, String senderUid, MessageContent content) {
        ImStandInHub.deliver(senderUid, String.valueOf(room.id), Conversation.ConversationType.CHATROOM, content);
    }

    static void register(StandInServer server) {
        server.route("room/tags", call -> {
            JSONArray tags = new JSONArray();
            int first = 0;
            synchronized (server.store) {
                for (Map.Entry<Integer, String> tag : tags(server).entrySet()) {
                    first = first == 0 ? tag.getKey() : first;
                    tags.put(new JSONObject().put("id", tag.getKey()).put("name", tag.getValue()));
                }
            }
            return new JSONObject().put("tags", tags).put("default_tag_id", first);
        });
        // tag_id -1: the rooms the caller follows.
        server.route("room/list", call -> {
            int tagId = call.getInt("tag_id", 0);
            String me = call.me().uid;
            JSONArray list = new JSONArray();
            synchronized (server.store) {
                for (Room room : rooms(server).values()) {
                    if (tagId == -1 ? room.followers.contains(me) : room.tagId == tagId) {
                        list.put(new JSONObject().put("room_id", room.id).put("room_name", room.name)
                                .put("room_picture", room.picture).put("owner_nickname", room.owner.nickname)
                                .put("online_users", room.online.size()).put("tag_id", room.tagId));
                    }
                }
            }
            return new JSONObject().put("list", list);
        });
        server.route("room/enter", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Room room = room(server, call);
                if (me.gold < room.enterGold) {
                    throw new ApiError(2, "金币不足，进入该房间需要" + room.enterGold + "金币");
                }
                room.online.add(me.uid);
                return detail(server, room, me);
            }
        });
        server.route("room/leave", call -> {
            Store.User me = call.me();
            Room room;
            Seat seat;
            synchronized (server.store) {
                room = room(server, call);
                room.online.remove(me.uid);
                seat = room.seatOf(me.uid);
                if (seat != null) {
                    seat.uid = "";
                }
            }
            if (seat != null) {
                tell(room, me.uid, new DownMicroNotifyMessage(seat.num, Integer.parseInt(me.uid)));
            }
            return null;
        });
        // Once in the room's IM channel the app reports itself in (micro_num 0: no seat); the room
        // is told that the user entered.
        server.route("room/upmicro", call -> {
            Store.User me = call.me();
            Room room;
            synchronized (server.store) {
                room = room(server, call);
                room.online.add(me.uid);
            }
            tell(room, me.uid, new EntranceMessage(Integer.parseInt(me.uid), me.nickname, number(me.level), me.role));
            return null;
        });
        server.route("room/heartbeat", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Room room = room(server, call);
                return beat(server, room, me);
            }
        });
        server.route("room/follow", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Room room = room(server, call);
                if (call.getInt("follow", 0) == 1) {
                    room.followers.add(me.uid);
                } else {
                    room.followers.remove(me.uid);
                }
                return new JSONObject().put("is_followed", room.followers.contains(me.uid) ? 1 : 0);
            }
        });
        // The app sends the comment itself to the room's IM channel once this allows it.
        server.route("room/comment", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Room room = room(server, call);
                if (room.screenStatus == 1) {
                    throw new ApiError(1, "公屏已关闭");
                }
                if (room.silenced.contains(me.uid)) {
                    throw new ApiError(1, "你已被禁言");
                }
            }
            return null;
        });
        server.route("room/joinmicro", call -> {
            Store.User me = call.me();
            int num = call.getInt("micro_num", 0);
            Room room;
            synchronized (server.store) {
                room = room(server, call);
                if (num < 1 || num > SEATS) {
                    throw new ApiError(1, "没有这个麦位");
                }
                Seat seat = room.seats[num - 1];
                if (seat.status == 2) {
                    throw new ApiError(3, "该麦位已被锁定");
                }
                if (!seat.uid.isEmpty() && !seat.uid.equals(me.uid)) {
                    throw new ApiError(1, "麦位上已经有人了");
                }
                if (me.role == 0 && room.vipSeats && me.svip <= 0) {
                    throw new ApiError(2, "开通VIP才能上麦");
                }
                Family family = families(server).get(room.familyId);
                if (family != null && !family.members.containsKey(me.uid) && !room.owner.uid.equals(me.uid)) {
                    throw new ApiError(4, "加入家族「" + family.name + "」后才能上麦");
                }
                Seat old = room.seatOf(me.uid);
                if (old != null) {
                    old.uid = "";
                }
                seat.uid = me.uid;
            }
            tell(room, me.uid, new UpperMicroNotifyMessage(num, Integer.parseInt(me.uid), me.nickname, me.header, me.role, null));
            return null;
        });
        // The owner may take anyone off a seat; others only themselves.
        server.route("room/downmicro", call -> {
            Store.User me = call.me();
            int num = call.getInt("micro_num", 0);
            Room room;
            String uid;
            synchronized (server.store) {
                room = room(server, call);
                if (num < 1 || num > SEATS || room.seats[num - 1].uid.isEmpty()) {
                    throw new ApiError(1, "麦位上没有人");
                }
                uid = room.seats[num - 1].uid;
                if (!uid.equals(me.uid) && !room.owner.uid.equals(me.uid)) {
                    throw new ApiError(1, "只能让自己下麦");
                }
                room.seats[num - 1].uid = "";
            }
            tell(room, me.uid, new DownMicroNotifyMessage(num, Integer.parseInt(uid)));
            return null;
        });
        server.route("room/onlineusers", call -> {
            JSONArray list = new JSONArray();
            synchronized (server.store) {
                Room room = room(server, call);
                for (String uid : room.online) {
                    Store.User user = server.store.user(uid);
                    Seat seat = room.seatOf(uid);
                    list.put(new JSONObject().put("uid", uid).put("nickname", user.nickname).put("header", user.header)
                            .put("role", user.role).put("microphone", seat == null ? 0 : seat.num));
                }
            }
            return new JSONObject().put("list", list);
        });
        // Givers by gold given in the room, most first.
        server.route("room/contribution", call -> {
            JSONArray list = new JSONArray();
            synchronized (server.store) {
                for (Map.Entry<String, Long> giver : givers(room(server, call))) {
                    Store.User user = server.store.user(giver.getKey());
                    Seat seat = room(server, call).seatOf(user.uid);
                    list.put(new JSONObject().put("uid", number(user.uid)).put("nickname", user.nickname)
                            .put("avatar", user.header).put("role", user.role).put("level", number(user.level))
                            .put("consume", giver.getValue()).put("microphone", seat == null ? 0 : seat.num));
                }
            }
            return new JSONObject().put("list", list);
        });
        server.route("room/pkinfo", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Room room = room(server, call);
                if (room.pk == null) {
                    throw new ApiError(1, "当前没有PK");
                }
                return pk(server, room.pk, me);
            }
        });
        server.route("room/pkjoin", call -> {
            Store.User me = call.me();
            int team = call.getInt("team", 0);
            synchronized (server.store) {
                Pk pk = room(server, call).pk;
                if (pk == null || pk.ended || !pk.id.equals(call.get("pk_id"))) {
                    throw new ApiError(1, "PK已结束");
                }
                if (!pk.leaders.containsKey(team)) {
                    throw new ApiError(1, "没有这个队伍");
                }
                if (pk.members.containsKey(me.uid)) {
                    throw new ApiError(1, "你已经加入了一个队伍");
                }
                pk.members.put(me.uid, team);
                return pk(server, pk, me);
            }
        });
        server.route("room/redpacket", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                RedPacket packet = room(server, call).redPacket;
                long now = System.currentTimeMillis() / 1000;
                if (packet == null || packet.id != call.getInt("red_packet_id", 0) || now > packet.endTime) {
                    throw new ApiError(1, "红包已过期");
                }
                if (now < packet.startTime) {
                    throw new ApiError(1, "红包还没开始");
                }
                int money = 0;
                if (packet.taken.containsKey(me.uid)) {
                    money = packet.taken.get(me.uid);
                } else if (packet.taken.size() < packet.shares.size()) {
                    money = packet.shares.get(packet.taken.size());
                    packet.taken.put(me.uid, money);
                    me.gold += money;
                }
                return new JSONObject().put("money", money)
                        .put("cheer", money > 0 ? "恭喜发财" : "手慢了，红包被抢完了").put("show_cheer", 1);
            }
        });
        server.route("room/redpacket/detail", call -> {
            synchronized (server.store) {
                RedPacket packet = room(server, call).redPacket;
                if (packet == null || packet.id != call.getInt("red_packet_id", 0)) {
                    throw new ApiError(1, "没有这个红包");
                }
                JSONArray detail = new JSONArray();
                for (Map.Entry<String, Integer> taken : packet.taken.entrySet()) {
                    Store.User user = server.store.user(taken.getKey());
                    detail.put(new JSONObject().put("uid", number(user.uid)).put("nickname", user.nickname)
                            .put("avatar", user.header).put("money", taken.getValue()));
                }
                return new JSONObject().put("nickname", packet.giver.nickname).put("avatar", packet.giver.header)
                        .put("detail", detail);
            }
        });
        registerFamilies(server);
    }

    private static void registerFamilies(StandInServer server) {
        // family_id 0 with a room_id: the family of that room.
        server.route("family/mine", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Family family = families(server).get(call.getInt("family_id", 0));
                Room room = rooms(server).get(call.getInt("room_id", 0));
                if (family == null && room != null) {
                    family = families(server).get(room.familyId);
                }
                if (family == null) {
                    throw new ApiError(1, "家族不存在");
                }
                int wearable = 0;
                for (Family f : families(server).values()) {
                    wearable += f.members.containsKey(me.uid) ? 1 : 0;
                }
                boolean member = family.members.containsKey(me.uid);
                boolean wearing = Integer.valueOf(family.id).equals(worn(server).get(me.uid));
                Room familyRoom = rooms(server).get(family.roomId);
                JSONArray missions = new JSONArray()
                        .put(mission("进入家族房间", "在家族房间里待一会儿",
                                familyRoom != null && familyRoom.online.contains(me.uid)))
                        .put(mission("为家族房间送礼", "在家族房间送出任意礼物", member && family.members.get(me.uid) > 0))
                        .put(mission("佩戴家族勋章", "佩戴本家族的勋章", wearing));
                return new JSONObject().put("family_id", family.id).put("family_name", family.name)
                        .put("family_avatar", family.avatar).put("family_level", familyLevel(family))
                        .put("family_member_count", family.members.size()).put("family_price", family.price)
                        .put("chat_room_id", String.valueOf(family.roomId)).put("is_member", member ? 1 : 0)
                        .put("is_wore", wearing ? 1 : 0).put("wearable_emblem_count", wearable)
                        .put("wore_emblem", badge(server, me)).put("missions", missions);
            }
        });
        // type 1: on the recommendation of a host (recommend_uid) seated in the family's room; a
        // family with approval keeps other joins waiting.
        server.route("family/join", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Family family = family(server, call);
                if (family.members.containsKey(me.uid)) {
                    throw new ApiError(1, "你已经是家族成员了");
                }
                Room room = rooms(server).get(family.roomId);
                if (call.getInt("type", 0) == 1 && (room == null || room.seatOf(call.get("recommend_uid")) == null)) {
                    throw new ApiError(4, "推荐人不在家族房间");
                }
                if (call.getInt("type", 0) == 0 && family.approval) {
                    family.applicants.add(me.uid);
                    throw new ApiError(2, "申请已提交，等待家族审核");
                }
                if (me.gold < family.price) {
                    throw new ApiError(3, "金币不足");
                }
                me.gold -= family.price;
                family.members.put(me.uid, 0L);
                return new JSONObject().put("family_id", family.id).put("family_name", family.name)
                        .put("family_avatar", family.avatar).put("greet_msg", family.greet);
            }
        });
        server.route("family/joined", call -> {
            Store.User me = call.me();
            JSONArray list = new JSONArray();
            synchronized (server.store) {
                for (Family family : families(server).values()) {
                    if (family.members.containsKey(me.uid)) {
                        list.put(new JSONObject().put("family_id", family.id).put("family_name", family.name)
                                .put("level", badgeLevel(family, me.uid)).put("room_id", family.roomId)
                                .put("score", family.members.get(me.uid))
                                .put("is_wore", Integer.valueOf(family.id).equals(worn(server).get(me.uid)) ? 1 : 0));
                    }
                }
            }
            return new JSONObject().put("list", list);
        });
        // family_id 0 takes the worn badge off.
        server.route("family/wear", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                if (call.getInt("family_id", 0) == 0) {
                    worn(server).remove(me.uid);
                } else {
                    Family family = family(server, call);
                    if (!family.members.containsKey(me.uid)) {
                        throw new ApiError(1, "加入家族后才能佩戴勋章");
                    }
                    worn(server).put(me.uid, family.id);
                }
                return new JSONObject().put("wore_emblem", badge(server, me));
            }
        });
        server.route("family/quit", call -> {
            Store.User me = call.me();
            synchronized (server.store) {
                Family family = family(server, call);
                if (family.members.remove(me.uid) == null) {
                    throw new ApiError(1, "你不是家族成员");
                }
                worn(server).remove(me.uid, family.id);
            }
            return null;
        });
        // A room's givers by gold given there, each with the badge worn.
        server.route("family/scoreranking", call -> {
            JSONArray ranking = new JSONArray();
            synchronized (server.store) {
                for (Map.Entry<String, Long> giver : givers(room(server, call))) {
                    Store.User user = server.store.user(giver.getKey());
                    JSONObject badge = badge(server, user);
                    ranking.put(new JSONObject().put("nickname", user.nickname).put("score", giver.getValue())
                            .put("family_id", badge.get("family_id")).put("family_name", badge.get("family_name"))
                            .put("level", badge.get("level")));
                }
            }
            return new JSONObject().put("ranking", ranking);
        });
    }

    private static Room room(StandInServer server, Call call) {
        Room room = rooms(server).get(call.getInt("room_id", 0));
        if (room == null) {
            throw new ApiError(1, "房间不存在");
        }
        return room;
    }

    private static Family family(StandInServer server, Call call) {
        Family family = families(server).get(call.getInt("family_id", 0));
        if (family == null) {
            throw new ApiError(1, "家族不存在");
        }
        return family;
    }

    private static List<Map.Entry<String, Long>> givers(Room room) {
        List<Map.Entry<String, Long>> givers = new ArrayList<>(room.contribution.entrySet());
        givers.sort(Collections.reverseOrder(Map.Entry.comparingByValue()));
        return givers;
    }

    private static JSONObject detail(StandInServer server, Room room, Store.User me) throws Exception {
        JSONObject detail = beat(server, room, me);
        detail.remove("microphones");
        detail.put("room_id", room.id).put("channel_name", "room" + room.id).put("channel_key", "rtc-" + room.id)
                .put("owner_uid", number(room.owner.uid)).put("owner_nickname", room.owner.nickname)
                .put("owner_avatar", room.owner.header).put("room_subtitle", room.subtitle)
                .put("room_picture", room.picture).put("announcement", room.announcement)
                .put("heartbeat_interval", room.heartbeatInterval)
                .put("is_followed", room.followers.contains(me.uid) ? 1 : 0)
                .put("disablesendmsg", room.silenced.contains(me.uid) ? 1 : 0)
                .put("server_time", System.currentTimeMillis());
        RedPacket packet = room.redPacket;
        if (packet != null && System.currentTimeMillis() / 1000 <= packet.endTime) {
            detail.put("act_id", packet.id).put("act_status", 1)
                    .put("user_act_status", packet.taken.containsKey(me.uid) ? 1 : 0)
                    .put("act_owner_id", number(packet.giver.uid)).put("act_owner_nickname", packet.giver.nickname)
                    .put("act_owner_avatar", packet.giver.header)
                    .put("act_start_time", packet.startTime).put("act_end_time", packet.endTime);
        } else {
            detail.put("user_act_status", 1);
        }
        if (room.pk != null && !room.pk.ended) {
            JSONObject info = pk(server, room.pk, me);
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("server_time")) {
                    detail.put(key, info.get(key));
                }
            }
        }
        return detail;
    }

    /** The live state of a room, as the heartbeat carries it (server_time in seconds). */
    private static JSONObject beat(StandInServer server, Room room, Store.User me) throws Exception {
        JSONArray seats = new JSONArray();
        for (Seat seat : room.seats) {
            JSONObject json = new JSONObject().put("num", seat.num).put("status", seat.status).put("uid", number(seat.uid));
            Store.User user = seat.uid.isEmpty() ? null : server.store.user(seat.uid);
            if (user != null) {
                json.put("nickname", user.nickname).put("avatar", user.header).put("role", user.role);
            }
            seats.put(json);
        }
        List<Map.Entry<String, Long>> givers = givers(room);
        String top = givers.isEmpty() ? null : givers.get(0).getKey();
        JSONObject beat = new JSONObject().put("room_name", room.name).put("online_users", room.online.size())
                .put("score", room.score()).put("top_user", top == null ? 0 : number(top))
                .put("top_user_avatar", top == null ? "" : server.store.user(top).header)
                .put("mvp_user", top == null ? 0 : number(top))
                .put("screen_status", room.screenStatus).put("server_time", System.currentTimeMillis() / 1000)
                .put("microphones", seats).put("wore_emblem", badge(server, me));
        Family family = families(server).get(room.familyId);
        if (family != null) {
            beat.put("family_id", family.id).put("family_name", family.name)
                    .put("family_member_count", family.members.size());
        }
        if (room.pk != null) {
            beat.put("pk_status", room.pk.ended ? 2 : 1).put("winner_team", room.pk.winner).put("teams", teams(server, room.pk));
        }
        return beat;
    }

    private static JSONObject pk(StandInServer server, Pk pk, Store.User me) throws Exception {
        Integer team = pk.members.get(me.uid);
        return new JSONObject().put("server_time", System.currentTimeMillis()).put("pk_id", pk.id)
                .put("pk_theme", pk.theme).put("pk_status", pk.ended ? 2 : 1)
                .put("pk_start_time", pk.startTime).put("pk_end_time", pk.endTime)
                .put("pk_burst_start_time", pk.endTime - 30).put("pk_burst_end_time", pk.endTime)
                .put("pk_result_end_time", pk.resultEndTime).put("winner_team", pk.winner)
                .put("user_pk_team", team == null ? 0 : team).put("teams", teams(server, pk));
    }

    private static JSONArray teams(StandInServer server, Pk pk) throws Exception {
        JSONArray teams = new JSONArray();
        for (Map.Entry<Integer, String> leader : pk.leaders.entrySet()) {
            Store.User user = server.store.user(leader.getValue());
            teams.put(new JSONObject().put("num", leader.getKey()).put("uid", number(user.uid))
                    .put("nickname", user.nickname).put("avatar", user.header)
                    .put("score", pk.scores.get(leader.getKey())).put("users", count(pk, leader.getKey())));
        }
        return teams;
    }

    private static int count(Pk pk, int team) {
        int count = 0;
        for (int t : pk.members.values()) {
            if (t == team) {
                count++;
            }
        }
        return count;
    }

    private static Map<String, Integer> worn(StandInServer server) {
        return server.store.table("family_worn", LinkedHashMap::new);
    }

    /** A member's badge level grows with the gold given in the family's room. */
    private static int badgeLevel(Family family, String uid) {
        Long gold = family.members.get(uid);
        return gold == null ? 0 : (int) Math.min(15, 1 + gold / 1000);
    }

    private static int familyLevel(Family family) {
        long gold = 0;
        for (long given : family.members.values()) {
            gold += given;
        }
        return (int) Math.min(15, 1 + gold / 10000);
    }

    /** The badge the user wears: family_id 0 when none. */
    private static JSONObject badge(StandInServer server, Store.User user) throws Exception {
        Integer id = worn(server).get(user.uid);
        Family family = id == null ? null : families(server).get(id);
        if (family == null) {
            return new JSONObject().put("family_id", 0).put("family_name", "").put("level", 0);
        }
        return new JSONObject().put("family_id", family.id).put("family_name", family.name)
                .put("level", badgeLevel(family, user.uid));
    }

    private static JSONObject mission(String name, String tips, boolean complete) throws Exception {
        return new JSONObject().put("mission_name", name).put("mission_tips", tips).put("is_complete", complete ? 1 : 0);
    }

    private static int number(String uid) {
        try {
            return Integer.parseInt(uid);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
