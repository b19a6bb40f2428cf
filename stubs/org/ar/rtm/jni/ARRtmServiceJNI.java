// Stand-in for the messaging SDK's native engine and its cloud, which cannot be had: a small in-memory engine.
// Services, channels, members and messages live in this process, by handle; channel answers and events reach each
// channel's IChannelEventHandler on the engine's own thread, never inside the call that asked. Calls whose answers
// nothing in the project receives are answered as accepted (0).
package org.ar.rtm.jni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ARRtmServiceJNI {
  private static final int OK = 0;

  private static class Service {
    String userId;
  }

  private static class Channel {
    final Service service;
    final String channelId;
    final IChannelEventHandler handler;
    boolean joined;

    Channel(Service service, String channelId, IChannelEventHandler handler) {
      this.service = service;
      this.channelId = channelId;
      this.handler = handler;
    }
  }

  private static class Message {
    final long id;
    int type;
    String text;

    Message(long id, int type, String text) {
      this.id = id;
      this.type = type;
      this.text = text;
    }
  }

  private static class Member {
    final String userId;
    final String channelId;

    Member(String userId, String channelId) {
      this.userId = userId;
      this.channelId = channelId;
    }
  }

  private static final AtomicLong handles = new AtomicLong(1);
  private static final Map<Long, Service> services = new ConcurrentHashMap<>();
  private static final Map<Long, Channel> channels = new ConcurrentHashMap<>();
  private static final Map<Long, Message> messages = new ConcurrentHashMap<>();
  private static final Map<Long, Member> members = new ConcurrentHashMap<>();
  /** The cloud: who is in each channel, in join order. Guarded by itself. */
  private static final Map<String, Map<String, Channel>> rooms = new LinkedHashMap<>();

  private static final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "rtm-engine");
    thread.setDaemon(true);
    return thread;
  });

  /** Answers arrive a cloud round trip later, on the engine's thread. */
  private static void answer(Runnable task) {
    engine.schedule(task, 5, TimeUnit.MILLISECONDS);
  }

  private static long add(Map<Long, ?> table, Object value) {
    long handle = handles.getAndIncrement();
    @SuppressWarnings("unchecked") Map<Long, Object> map = (Map<Long, Object>) table;
    map.put(handle, value);
    return handle;
  }

  private static List<Channel> room(String channelId) {
    synchronized (rooms) {
      Map<String, Channel> room = rooms.get(channelId);
      return room == null ? new ArrayList<>() : new ArrayList<>(room.values());
    }
  }

  private static void tellOthers(Channel self, java.util.function.Consumer<Channel> event) {
    for (Channel other : room(self.channelId)) {
      if (other != self) {
        event.accept(other);
      }
    }
  }

  private static void tellCount(String channelId) {
    List<Channel> room = room(channelId);
    for (Channel member : room) {
      member.handler.onMemberCountUpdated(room.size());
    }
  }

  /** Takes the channel out of its room; the others hear that its user left. Returns whether it was in. */
  private static boolean leaveRoom(Channel channel) {
    synchronized (rooms) {
      Map<String, Channel> room = rooms.get(channel.channelId);
      if (room == null || room.get(channel.service.userId) != channel) {
        return false;
      }
      room.remove(channel.service.userId);
      channel.joined = false;
    }
    tellOthers(channel, other -> other.handler.onMemberLeft(channel.service.userId));
    tellCount(channel.channelId);
    return true;
  }

  // ---- service

  public static long nativeCreateService() {
    return add(services, new Service());
  }

  public static void nativeRelease(long service) {
    services.remove(service);
  }

  /**
   * The token is ignored here: any non-empty user id logs in at once. The real engine has its
   * cloud check the token.
   */
  public static int nativeLogin(long service, String token, String userId) {
    Service s = services.get(service);
    if (s == null || userId == null || userId.isEmpty()) {
      return 3; // LOGIN_ERR_INVALID_ARGUMENT
    }
    s.userId = userId;
    return OK;
  }

  public static int nativeLogout(long service) {
    Service s = services.get(service);
    if (s == null || s.userId == null) {
      return 102; // LOGOUT_ERR_USER_NOT_LOGGED_IN
    }
    s.userId = null;
    return OK;
  }

  /**
   * Nothing is delivered in this stub: only the login, the message handle and the peer id are
   * checked, so no peer ever receives a peer message, unlike the real engine.
   */
  public static int nativeSendMessageToPeerSWIG0(long service, String peerId, long message) {
    Service s = services.get(service);
    if (s == null || s.userId == null) {
      return 102; // PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN
    }
    return messages.containsKey(message) && peerId != null ? OK : 4; // PEER_MESSAGE_ERR_INVALID_MESSAGE
  }

  public static int nativeSendMessageToPeerSWIG1(long service, String peerId, long message, boolean offline, boolean historical) {
    return nativeSendMessageToPeerSWIG0(service, peerId, message);
  }

  public static long nativeCreateChannel(long service, String channelId, IChannelEventHandler handler) {
    Service s = services.get(service);
    if (s == null || channelId == null || channelId.isEmpty() || handler == null) {
      return 0;
    }
    return add(channels, new Channel(s, channelId, handler));
  }

  public static long nativeCreateMessageSWIG1(long service, String text) {
    if (!services.containsKey(service)) {
      return 0;
    }
    return add(messages, new Message(handles.get(), MESSAGE_TYPE.MESSAGE_TYPE_TEXT.swigValue(), text));
  }

  public static int nativeQueryPeersOnlineStatus(long service, String[] peerIds, int peerCount, long requestId) { return OK; }
  public static int nativeQueryPeersBySubscriptionOption(long service, int option, long requestId) { return OK; }
  public static int nativeSubscribePeersOnlineStatus(long service, String[] peerIds, int peerCount, long requestId) { return OK; }
  public static int nativeUnsubscribePeersOnlineStatus(long service, String[] peerIds, int peerCount, long requestId) { return OK; }
  public static int nativeGetChannelMemberCount(long service, String[] channelIds, long requestId) { return OK; }
  public static int nativeSetLocalUserAttributes(long service, IRtmAttribute[] attributes, long requestId) { return OK; }
  public static int nativeAddOrUpdateLocalUserAttributes(long service, IRtmAttribute[] attributes, long requestId) { return OK; }
  public static int nativeDeleteLocalUserAttributesByKeys(long service, String[] keys, long requestId) { return OK; }
  public static int nativeClearLocalUserAttributes(long service, long requestId) { return OK; }
  public static int nativeGetUserAttributes(long service, String userId, long requestId) { return OK; }
  public static int nativeGetUserAttributesByKeys(long service, String userId, String[] keys, long requestId) { return OK; }
  public static int nativeSetChannelAttributes(long service, String channelId, IRtmChannelAttribute[] attributes, IChannelAttributeOptions options, long requestId) { return OK; }
  public static int nativeAddOrUpdateChannelAttributes(long service, String channelId, IRtmChannelAttribute[] attributes, IChannelAttributeOptions options, long requestId) { return OK; }
  public static int nativeDeleteChannelAttributesByKeys(long service, String channelId, String[] keys, IChannelAttributeOptions options, long requestId) { return OK; }
  public static int nativeClearChannelAttributes(long service, String channelId, IChannelAttributeOptions options, long requestId) { return OK; }
  public static int nativeGetChannelAttributes(long service, String channelId, long requestId) { return OK; }
  public static int nativeGetChannelAttributesByKeys(long service, String channelId, String[] keys, long requestId) { return OK; }
  public static int nativeSetParameters(long service, String parameters) { return OK; }
  public static int nativeReNewToken(long service, String token) { return OK; }
  public static int nativeSetLogFile(long service, String filePath) { return OK; }
  public static int nativeSetLogFilter(long service, int filter) { return OK; }
  public static int nativeSetLogFileSize(long service, int fileSize) { return OK; }

  public static long nativeGetRtmCallManager(long service, IRtmCallEventHandler listener) {
    return services.containsKey(service) ? handles.getAndIncrement() : 0;
  }

  /**
   * Invitations are answered as accepted, but none reaches anyone, and the listener given to the
   * call manager is never called. The real engine delivers them.
   */
  public static int nativeSendLocalInvitation(long manager, Object invitation) { return OK; }
  public static int nativeAcceptRemoteInvitation(long manager, Object invitation) { return OK; }
  public static int nativeRefuseRemoteInvitation(long manager, Object invitation) { return OK; }
  public static int nativeCancelLocalInvitation(long manager, Object invitation) { return OK; }
  public static void nativeCallManagerRelease(long manager) { }

  // ---- channel

  public static String nativeGetChannelId(long channel) {
    Channel c = channels.get(channel);
    return c == null ? null : c.channelId;
  }

  public static int nativeChannelJoin(long channel) {
    Channel c = channels.get(channel);
    if (c == null) {
      return JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_FAILURE.swigValue();
    }
    if (c.service.userId == null) {
      return JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN.swigValue();
    }
    synchronized (rooms) {
      if (c.joined) {
        return JOIN_CHANNEL_ERR.JOIN_CHANNEL_ERR_ALREADY_JOINED.swigValue();
      }
      c.joined = true;
    }
    answer(() -> {
      synchronized (rooms) {
        rooms.computeIfAbsent(c.channelId, id -> new LinkedHashMap<>()).put(c.service.userId, c);
      }
      c.handler.onJoinSuccess();
      tellOthers(c, other -> other.handler.onMemberJoined(c.service.userId));
      tellCount(c.channelId);
    });
    return OK;
  }

  public static int nativeChannelLeave(long channel) {
    Channel c = channels.get(channel);
    if (c == null || !c.joined) {
      return LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL.swigValue();
    }
    answer(() -> c.handler.onLeave(leaveRoom(c) ? OK : LEAVE_CHANNEL_ERR.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL.swigValue()));
    return OK;
  }

  public static int nativeChannelSendMessageSWIG0(long channel, long message) {
    Channel c = channels.get(channel);
    Message m = messages.get(message);
    if (m == null || m.text == null) {
      return CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_INVALID_MESSAGE.swigValue();
    }
    if (c == null || !c.joined) {
      return CHANNEL_MESSAGE_ERR_CODE.CHANNEL_MESSAGE_ERR_FAILURE.swigValue();
    }
    // the caller releases its message as soon as this returns: the cloud keeps a copy
    final Message sent = new Message(m.id, m.type, m.text);
    final String from = c.service.userId;
    answer(() -> {
      c.handler.onSendMessageResult(sent.id, OK);
      tellOthers(c, other -> {
        long received = add(messages, new Message(handles.get(), sent.type, sent.text));
        other.handler.onMessageReceived(from, new IMessage(received, false));
        messages.remove(received);
      });
    });
    return OK;
  }

  public static int nativeChannelSendMessageSWIG1(long channel, long message, boolean offline, boolean historical) {
    return nativeChannelSendMessageSWIG0(channel, message);
  }

  public static int nativeGetChannelMembers(long channel) {
    Channel c = channels.get(channel);
    if (c == null || !c.joined) {
      return GET_MEMBERS_ERR.GET_MEMBERS_ERR_NOT_IN_CHANNEL.swigValue();
    }
    answer(() -> {
      List<Channel> room = room(c.channelId);
      IChannelMember[] list = new IChannelMember[room.size()];
      for (int i = 0; i < list.length; i++) {
        list[i] = new IChannelMember(add(members, new Member(room.get(i).service.userId, c.channelId)), true);
      }
      c.handler.onGetMembers(list, OK);
    });
    return OK;
  }

  public static void nativeChannelRelease(long channel) {
    Channel c = channels.remove(channel);
    if (c != null) {
      answer(() -> leaveRoom(c));
    }
  }

  // ---- channel member

  public static String nativeChannelMemberGetUserId(long member) {
    Member m = members.get(member);
    return m == null ? null : m.userId;
  }

  public static String nativeChannelMemberGetChannelId(long member) {
    Member m = members.get(member);
    return m == null ? null : m.channelId;
  }

  public static void nativeChannelMemberRelease(long member) {
    members.remove(member);
  }

  // ---- message

  public static long nativeMessageGetId(long message) {
    Message m = messages.get(message);
    return m == null ? 0 : m.id;
  }

  public static int nativeMessageGetType(long message) {
    Message m = messages.get(message);
    return m == null ? MESSAGE_TYPE.MESSAGE_TYPE_UNDEFINED.swigValue() : m.type;
  }

  public static void nativeSetText(long message, String text) {
    Message m = messages.get(message);
    if (m != null) {
      m.text = text;
    }
  }

  public static String nativeMessageGetText(long message) {
    Message m = messages.get(message);
    return m == null ? null : m.text;
  }

  /**
   * A message carries no raw bytes here: the data is always null and the length 0, whatever was
   * sent.
   */
  public static byte[] nativeGetRawMessageData(long message) {
    return null;
  }

  public static int nativeGetRawMessageLength(long message) {
    return 0;
  }

  /**
   * The server receive time is the local clock at the moment of asking, not the time the server
   * got the message.
   */
  public static long nativeGetServerReceivedTs(long message) {
    return messages.containsKey(message) ? System.currentTimeMillis() : 0;
  }

  /**
   * No message is ever offline in this stub; the real engine can report messages held while the
   * user was away.
   */
  public static boolean nativeIsOfflineMessage(long message) {
    return false;
  }

  public static void nativeMessageRelease(long message) {
    messages.remove(message);
  }
}
