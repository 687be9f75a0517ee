// Stand-in for the Play Games servers: rooms, invitations, messages, achievements and scores, in memory.
package com.google.android.gms.games;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import static com.google.android.gms.games.GamesCallbackStatusCodes.OK;
import static com.google.android.gms.games.multiplayer.Participant.STATUS_INVITED;
import static com.google.android.gms.games.multiplayer.Participant.STATUS_JOINED;
import static com.google.android.gms.games.multiplayer.Participant.STATUS_LEFT;

/**
 * The stand-in's own class: one server for every client in the process, so a test can play the
 * second player with clients from Games.get...Client(context, new GoogleSignInAccount("Bob")).
 * Callbacks are posted to the main looper in call order; call the clients on the main thread.
 * A create with auto-match only joins the oldest room with an open auto-match place that the
 * player is not in, else opens a room that waits; a create with invitees always opens a room and
 * sends each invitee an invitation. A room connects when it has no open place, no pending invitee
 * and two joined players. When a player leaves, the others are told; a connected room left with
 * one player, or a waiting room left with none, closes, disconnecting the rest and withdrawing its
 * invitations.
 */
public final class StandInServer {
    private static final class Member {
        final String pid, playerId;
        int status;
        RoomConfig config;
        String invitationId;

        Member(String pid, String playerId, int status, RoomConfig config) {
            this.pid = pid;
            this.playerId = playerId;
            this.status = status;
            this.config = config;
        }
    }

    private static final class RoomState {
        final String id;
        final List<Member> members = new ArrayList<>();
        int openPlaces;
        boolean connected;

        RoomState(String id) {
            this.id = id;
        }
    }

    private static final Map<String, RoomState> rooms = new LinkedHashMap<>();
    private static final Map<String, Set<InvitationCallback>> inviteCallbacks = new HashMap<>();
    private static final Map<String, Integer> steps = new HashMap<>();
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Long> scores = new HashMap<>();
    private static int serial;

    private StandInServer() {}

    /** Forgets rooms, invitation callbacks, achievements and scores; the device's sign-in stays. */
    public static void reset() {
        rooms.clear();
        inviteCallbacks.clear();
        steps.clear();
        unlocked.clear();
        scores.clear();
    }

    static void create(String me, RoomConfig c) {
        Bundle criteria = c.getAutoMatchCriteria();
        int places = criteria == null ? 0 : criteria.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS);
        if (places > 0 && c.getInvitedPlayerIds().isEmpty()) {
            for (RoomState r : rooms.values()) {
                if (r.openPlaces > 0 && member(r, me) == null) {
                    r.openPlaces--;
                    Member m = add(r, me, STATUS_JOINED, c);
                    Room room = snapshot(r);
                    post(() -> c.getRoomUpdateCallback().onRoomCreated(OK, room));
                    arrived(r, m);
                    return;
                }
            }
        }
        RoomState r = new RoomState("room-" + ++serial);
        rooms.put(r.id, r);
        r.openPlaces = places;
        Member creator = add(r, me, STATUS_JOINED, c);
        for (String id : c.getInvitedPlayerIds()) add(r, id, STATUS_INVITED, null).invitationId = "inv-" + ++serial;
        Room room = snapshot(r);
        post(() -> c.getRoomUpdateCallback().onRoomCreated(OK, room));
        if (places > 0) status(creator, s -> s.onRoomAutoMatching(room));
        for (Member m : r.members) {
            if (m.invitationId == null) continue;
            Invitation inv = invitation(r, m);
            for (InvitationCallback cb : callbacks(m.playerId)) post(() -> cb.onInvitationReceived(inv));
        }
    }

    static void join(String me, RoomConfig c) {
        for (RoomState r : rooms.values()) {
            for (Member m : r.members) {
                if (m.invitationId == null || !m.invitationId.equals(c.getInvitationId()) || !m.playerId.equals(me)) continue;
                m.invitationId = null;
                m.status = STATUS_JOINED;
                m.config = c;
                Room room = snapshot(r);
                post(() -> c.getRoomUpdateCallback().onJoinedRoom(OK, room));
                arrived(r, m);
                return;
            }
        }
        post(() -> c.getRoomUpdateCallback().onJoinedRoom(GamesCallbackStatusCodes.INVALID_REAL_TIME_ROOM_ID, null));
    }

    static void leave(String me, RoomConfig c, String roomId) {
        RoomState r = rooms.get(roomId);
        Member m = r == null ? null : member(r, me);
        if (m != null && m.status == STATUS_JOINED) {
            m.status = STATUS_LEFT;
            List<Member> rest = joined(r);
            boolean over = rest.size() < (r.connected ? 2 : 1);
            Room room = snapshot(r);
            for (Member o : rest) {
                status(o, s -> s.onPeerLeft(room, List.of(m.pid)));
                if (over) status(o, s -> s.onDisconnectedFromRoom(room));
            }
            if (over) close(r);
        }
        int code = m != null ? OK : GamesCallbackStatusCodes.INVALID_REAL_TIME_ROOM_ID;
        if (c != null) post(() -> c.getRoomUpdateCallback().onLeftRoom(code, roomId));
    }

    /** Delivers to a joined participant of a connected room that the sender is joined in; false if it cannot. */
    static boolean send(String me, byte[] data, String roomId, String to) {
        RoomState r = rooms.get(roomId);
        Member from = r == null || !r.connected ? null : member(r, me);
        if (from == null || from.status != STATUS_JOINED) return false;
        for (Member m : r.members) {
            if (!m.pid.equals(to) || m.status != STATUS_JOINED) continue;
            OnRealTimeMessageReceivedListener l = m.config.getOnMessageReceivedListener();
            RealTimeMessage msg = new RealTimeMessage(from.pid, data.clone());
            if (l != null) post(() -> l.onRealTimeMessageReceived(msg));
            return true;
        }
        return false;
    }

    static int sendReliable(String me, byte[] data, String roomId, String to,
                            RealTimeMultiplayerClient.ReliableMessageSentCallback cb) {
        int token = ++serial;
        int code = send(me, data, roomId, to) ? OK : GamesCallbackStatusCodes.REAL_TIME_MESSAGE_SEND_FAILED;
        if (cb != null) post(() -> cb.onRealTimeMessageSent(code, token, to));
        return token;
    }

    static void register(String me, InvitationCallback cb) {
        inviteCallbacks.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(cb);
    }

    static void unregister(String me, InvitationCallback cb) {
        Set<InvitationCallback> set = inviteCallbacks.get(me);
        if (set != null) set.remove(cb);
    }

    /** The open invitations to a player, oldest first. */
    static ArrayList<Invitation> invitations(String me) {
        ArrayList<Invitation> list = new ArrayList<>();
        for (RoomState r : rooms.values()) {
            for (Member m : r.members) if (m.invitationId != null && m.playerId.equals(me)) list.add(invitation(r, m));
        }
        return list;
    }

    static void increment(String me, String id, int n) {
        steps.merge(key(me, id), n, Integer::sum);
    }

    static void unlock(String me, String id) {
        unlocked.add(key(me, id));
    }

    static int steps(String me, String id) {
        return steps.getOrDefault(key(me, id), 0);
    }

    static boolean unlocked(String me, String id) {
        return unlocked.contains(key(me, id));
    }

    static void submit(String me, String id, long score) {
        scores.merge(key(me, id), score, Math::max);
    }

    static Long score(String me, String id) {
        return scores.get(key(me, id));
    }

    /** Achievements and scores are kept per player and id. */
    private static String key(String me, String id) {
        return me + '\n' + id;
    }

    private static Member add(RoomState r, String playerId, int status, RoomConfig c) {
        Member m = new Member("part-" + ++serial, playerId, status, c);
        r.members.add(m);
        return m;
    }

    /** The player's member that has not left, or null. */
    private static Member member(RoomState r, String playerId) {
        for (Member m : r.members) if (m.playerId.equals(playerId) && m.status != STATUS_LEFT) return m;
        return null;
    }

    private static List<Member> joined(RoomState r) {
        List<Member> list = new ArrayList<>();
        for (Member m : r.members) if (m.status == STATUS_JOINED) list.add(m);
        return list;
    }

    /** Tells the others that m joined, then connects the room if it is complete. */
    private static void arrived(RoomState r, Member m) {
        Room room = snapshot(r);
        List<Member> in = joined(r);
        for (Member o : in) if (o != m) status(o, s -> s.onPeerJoined(room, List.of(m.pid)));
        if (r.connected || r.openPlaces > 0 || in.size() < 2) return;
        for (Member o : r.members) if (o.status == STATUS_INVITED) return;
        r.connected = true;
        for (Member o : in) {
            status(o, s -> s.onConnectedToRoom(room));
            post(() -> o.config.getRoomUpdateCallback().onRoomConnected(OK, room));
        }
    }

    private static void close(RoomState r) {
        rooms.remove(r.id);
        for (Member m : r.members) {
            String inv = m.invitationId;
            if (inv != null) for (InvitationCallback cb : callbacks(m.playerId)) post(() -> cb.onInvitationRemoved(inv));
        }
    }

    private static Room snapshot(RoomState r) {
        ArrayList<Participant> list = new ArrayList<>();
        Map<String, String> ids = new HashMap<>();
        for (Member m : r.members) {
            list.add(participant(m));
            ids.put(m.playerId, m.pid);
        }
        return new Room(r.id, list, ids);
    }

    /** The inviter is the room's creator, its first member. */
    private static Invitation invitation(RoomState r, Member invitee) {
        return new Invitation(invitee.invitationId, participant(r.members.get(0)));
    }

    /** A player's name is the part of the player id after "player-" (see GoogleSignInAccount). */
    private static Participant participant(Member m) {
        String name = m.playerId.startsWith("player-") ? m.playerId.substring(7) : m.playerId;
        return new Participant(m.pid, name, m.status);
    }

    private static List<InvitationCallback> callbacks(String playerId) {
        return new ArrayList<>(inviteCallbacks.getOrDefault(playerId, Set.of()));
    }

    private static void status(Member m, Consumer<RoomStatusUpdateCallback> call) {
        RoomStatusUpdateCallback cb = m.config.getRoomStatusUpdateCallback();
        if (cb != null) post(() -> call.accept(cb));
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
