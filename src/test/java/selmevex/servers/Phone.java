package selmevex.servers;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The other phone in chat tests: a member of the stand-in server whose chat is a plain Smack
 * client, logged in as tj-ID with the member's own chat password.
 */
public final class Phone {

    public final String id;
    public final XMPPTCPConnection xmpp;
    private final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    /** A new member with these profile fields (ApiServer.createUser), not yet online. */
    public Phone(Map<String, String> fields) {
        id = ApiServer.createUser(fields);
        xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(ApiServer.XMPP_HOST).setHost(ApiServer.XMPP_HOST).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        xmpp.addSyncStanzaListener(stanza -> inbox.add((Message) stanza), new StanzaTypeFilter(Message.class));
    }

    /** The device id the server filed the member under (what appStart is sent). */
    public static String devid(String id) {
        return ApiServer.USERS.get(id).devid;
    }

    /** The reports the server took, oldest first. */
    public static List<String> reports() {
        return ApiServer.REPORTS;
    }

    public Phone online() throws Exception {
        xmpp.connect();
        xmpp.login("tj-" + id, ApiServer.USERS.get(id).xmppPass);
        return this;
    }

    /** The oldest message that reached this phone and was not taken yet, or null. */
    public Message poll() {
        return inbox.poll();
    }

    /** Drops what arrived so far. */
    public void clear() {
        inbox.clear();
    }

    public String jid(String userId) {
        return "tj-" + userId + "@" + ApiServer.XMPP_HOST;
    }
}
