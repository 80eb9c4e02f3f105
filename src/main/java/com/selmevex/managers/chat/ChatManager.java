/*
 * Runs the app's single XMPP chat session over one TCP connection, built from the server name in
 * the app settings and logged in through AuthorizeTask. Network changes, connection events,
 * incoming message stanzas and delivery receipts drive it. Outgoing content funnels through the
 * five-argument sendMessage, which builds a chat message with Jive properties, sends it, saves it
 * as SENT or NOT_SENT and broadcasts it through ChatEventReceiver. processPacket sorts incoming
 * stanzas into errors, typing notices and real messages, and stores and broadcasts the real ones
 * the same way. Receipts that could not be sent wait in deliveryStack and are resent after a
 * reconnection, together with unsent messages.
 */
package com.selmevex.managers.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.selmevex.R;
import com.selmevex.TJApp;
import com.selmevex.async.AsyncCursorLoading;
import com.selmevex.async.tasks.CallbackTask;
import com.selmevex.database.ChatDataBaseHelper;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.GridUsersManager;
import com.selmevex.managers.ProfileManager;
import com.selmevex.managers.StickersManager;
import com.selmevex.models.AppSettingsModel;
import com.selmevex.models.ChatMessageModel;
import com.selmevex.providers.Preferences;
import com.selmevex.receivers.ChatEventReceiver;
import com.selmevex.receivers.LocalNetworkReceiver;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Locale;
import com.selmevex.utils.TJTracker;
import com.selmevex.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

/**
 * @class ChatManager
 * @description class for chatting : xmpp server, send/receive messages, receipts
 */


@SuppressWarnings("WeakerAccess")
public final class ChatManager implements ConnectionListener, StanzaListener, ReceiptReceivedListener, LocalNetworkReceiver.Callbacks
{
	private static final String TAG = "ChatManager";

	/**
	 * Standard XMPP client port; the host is the server name from the app settings.
	 */
	private static final int XMPP_PORT = 5222;

	/**
	 * Holder idiom: the single ChatManager, and with it the connection and the network receiver,
	 * is built once by class initialisation on the first get() call.
	 */
	private static final class InstanceHolder
	{
		@SuppressLint("StaticFieldLeak")
		private static final ChatManager INSTANCE = new ChatManager(TJApp.getContext());
	}


	/**
	 * Assigned only in the constructor and reused for every connect, disconnect and send.
	 */
	private XMPPTCPConnection connection;
	private Context           context;

	//NOTE: if DeliveryReceipt not success it's stack here until internet connection is stable again
	private volatile Map<Message, String> deliveryStack = new ConcurrentHashMap<>();

	/*************************************************************************************************
	 * PUBLIC API
	 *************************************************************************************************/

	public static ChatManager get()
	{
		return InstanceHolder.INSTANCE;
	}

	/**************************************************************************************************
	 * CONNECTION CALLBACKS FOR SMACK LIBRARY
	 **************************************************************************************************/

	@Override public void connected(XMPPConnection connection)
	{
		Log.d(TAG, "CONNECTION OPENED");
	}

	@Override public void authenticated(XMPPConnection connection, boolean resumed)
	{
		Log.d(TAG, String.format("AUTHENTICATION SUCCESS, resumed: %b", resumed));

		try
		{

			// Runs on every authentication, fresh or resumed, so presence is announced again after
			// each login.
			this.connection.sendStanza(new Presence(Presence.Type.available));

		} catch (SmackException.NotConnectedException notConnected)
		{

			notConnected.printStackTrace();
		}
	}

	@Override public void connectionClosed()
	{
		Log.d(TAG, "CONNECTION CLOSED");
	}

	@Override public void connectionClosedOnError(Exception e)
	{
		Log.e(TAG, "CONNECTION CLOSED WITH ERROR", e);
		// Starts a new AuthorizeTask unless one is pending or the session is already
		// authenticated.
		connect();
	}

	@Override public void reconnectionSuccessful()
	{
		Log.d(TAG, "RECONNECTION SUCCESS");
		// Receipts and messages that failed while offline are flushed once the session is back.
		resendUnsentStanzas();
	}

	@Override public void reconnectingIn(int seconds)
	{
		Log.w(TAG, String.format("RECONNECTING IN %d SECONDS", seconds));
	}

	@Override public void reconnectionFailed(Exception e)
	{
		Log.e(TAG, "RECONNECTION FAILED: ", e);
	}

	@Override public void processPacket(Stanza stanza) throws SmackException.NotConnectedException
	{
		// The cast holds because the constructor registers this listener with a Message type
		// filter.
		Message message = (Message) stanza;

		//sender user id
		String senderId = userIdFromJid(message.getFrom());

		// Error stanzas that carry a body mark the stored message with the same stanza id as
		// ERROR. No error stanza is processed further.
		if (Message.Type.error == message.getType())
		{
			TJTracker.logMessage(TJTracker.Priority.ERROR, "TAG_XMPP", stanza.toString());

			if (message.getBody() != null)
			{
				//update state
				ChatDataBaseHelper.getInstance()
				                  .updateMessageState(message.getStanzaId(), MessageState.ERROR.rawValue);

				//notify if app running
				Bundle bundle = new Bundle();
				bundle.putString("com.selmevex.MSG_ID", message.getStanzaId());
				ChatEventReceiver.notify(context, ChatEventReceiver.Action.ERROR, senderId, bundle);
			}
			return;
		}

		/* check is TYPING incoming message */
		if (message.getBody() == null && message.getExtension("http://jabber.org/protocol/chatstates") != null)
		{
			// The element name is the chat state itself, such as composing or paused, and is
			// passed on under the key "acmt". Only bodyless stanzas count as typing, because every
			// message from sendMessage also carries an active chat state.
			String chatState = message.getExtension("http://jabber.org/protocol/chatstates").getElementName();
			Bundle extras = new Bundle();
			extras.putString("acmt", chatState);

			ChatEventReceiver.notify(context, ChatEventReceiver.Action.TYPING, senderId, extras);
		}

		/* check is REAL incoming message */
		MessageType type = message.getBody() != null ? messageTypeOf(message) : null;

		// A null type covers a missing body as well as a missing or non-numeric m_type property;
		// such stanzas are not stored.
		if (type != null)
		{
			//create message model
			ChatMessageModel.MessageDataBuilder builder = new ChatMessageModel.MessageDataBuilder();
			String  textMessage;
			String  imageMessage;
			String  thumbMessage;
			String  stickerId;
			String  collectionId;


			// The cases fall through: LOCATION also reads image, thumb, sticker and text; IMAGE
			// also reads sticker and text; STICKER also reads text; MESSAGE reads only text. Every
			// type therefore ends with the body text added.
			switch (type)
			{
				case LOCATION:
					// A missing property arrives here as the text "null" from getMessageProperty.
					String coordinate = getMessageProperty(message, MessageKey.COORDINATE);
					builder.addLocation(coordinate);
				case IMAGE:
					imageMessage = getMessageProperty(message, MessageKey.IMAGE);
					thumbMessage = getMessageProperty(message, MessageKey.THUMB);

					builder.addImage(imageMessage);
					builder.addThumb(thumbMessage);
				case STICKER:
					stickerId = getMessageProperty(message, MessageKey.STICKER_ID);
					collectionId = getMessageProperty(message, MessageKey.COLLECTION_ID);
					String stickerUrl = getMessageProperty(message, MessageKey.STICKER_URL);
					String stickerHeight = getMessageProperty(message, MessageKey.STICKER_HEIGHT);
					builder.addSticker(stickerId,stickerUrl,collectionId,stickerHeight);
				case MESSAGE:
					textMessage = getMessageProperty(message, MessageKey.TEXT);
					String bodyText = message.getBody();

					builder.addText(textMessage).addBodyText(bodyText);
					break;
			}

			//save as SENT if a requested receipt was sent back, else as RECEIVED
			MessageState messageState = MessageState.RECEIVED;

			// The receipt goes out before the block check below, so blocked senders still get one.
			// If sending fails, sendDeliveryReceipt stacks the receipt for a later resend and the
			// message stays RECEIVED.
			if (DeliveryReceiptManager.hasDeliveryReceiptRequest(message))
			{
				boolean isSend = sendDeliveryReceipt(senderId, message.getStanzaId());

				if (isSend)
				{
					messageState = MessageState.SENT;
				}
			}

			//update info to user in db if not blocked
			if (!UsersDataBaseHelper.getInstance().hasBlockedUser(senderId))
			{
				// Saved as incoming and not yet viewed; the returned row id is what listeners
				// receive as MSG_ID.
				String messageId = saveMessage(message, builder, true, false, messageState);

				//notify if app running
				Bundle bundle = new Bundle();
				bundle.putString("com.selmevex.MSG_ID", messageId);

				ChatEventReceiver.notify(context, ChatEventReceiver.Action.MESSAGE, senderId, bundle);
			}
		}

		//add activity to user entry in db
		if (DelayInformation.from(stanza) != null)
		{
			// Runs for every non-error stanza that carries a delay stamp, typing notices included.
			GridUsersManager.getInstance().updateUserStatus(senderId);
		}
	}

	@Override public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza receipt)
	{
		//update info to user in db
		AsyncCursorLoading.load(null, null)
		                  .executeParallel(Constants.UPDATE_MESSAGE, receiptId);
		// receiptId is the stanza id of our own sent message, the same id saveMessage stored with
		// its row.
		String senderId = userIdFromJid(fromJid);

		//notify if app running
		Bundle bundle = new Bundle();
		bundle.putString("com.selmevex.MSG_ID", receiptId);
		ChatEventReceiver.notify(context, ChatEventReceiver.Action.RECEIPT, senderId, bundle);
	}

	/*****************************************************************************************************
	 * RECEIVERS LOCAL NETWORK CONNECTIVITY CALLBACKS
	 ****************************************************************************************************/

	@Override public void onNetworkConnected(boolean isWiFi)
	{
		Log.d(TAG, "onNetworkConnected: ");
		connect();
	}

	@Override public void onNetworkDisconnected()
	{
		Log.d(TAG, "onNetworkDisconnected: ");
		disconnect();
	}

	/*************************************************************************************************
	 * PUBLIC METHODS for the whole class
	 *************************************************************************************************/


	public boolean isConnectedOrConnecting()
	{
		// A connected but unauthenticated connection counts as not connected unless an
		// AuthorizeTask is pending, so connect() would start one.
		boolean isConnectedOrConnecting = connection.isConnected() && connection.isAuthenticated();
		boolean isAuthorizeTaskRunning  = AuthorizeTask.isRunning();

		return isConnectedOrConnecting || isAuthorizeTaskRunning;
	}

	public boolean sendLocation(@NonNull String receiverId, String coordinate, String imageUrl, String thumbUrl)
	{
		// No TEXT key is given, so the body falls back to the localized location text.
		return sendMessage(receiverId, Utils.arrayToMapExtras(new MessageKey[]{MessageKey.COORDINATE, MessageKey.IMAGE, MessageKey.THUMB}, new String[]{coordinate, imageUrl, thumbUrl}), MessageType.LOCATION);
	}

	public boolean sendPhoto(@NonNull String receiverId, String imageUrl, String thumbUrl)
	{
		// No TEXT key, so the body falls back to the localized photo text.
		return sendMessage(receiverId, Utils.arrayToMapExtras(new MessageKey[]{MessageKey.IMAGE, MessageKey.THUMB}, new String[]{imageUrl, thumbUrl}), MessageType.IMAGE);
	}

	public boolean sendSticker(@NonNull String receiverId, String stickerId, String stickerUrl, String collectionId, String height)
	{
		// Stickers also get the photo fallback body, because sendMessage treats only LOCATION
		// differently.
		return sendMessage(receiverId, Utils.arrayToMapExtras(new MessageKey[]{MessageKey.STICKER_ID, MessageKey.STICKER_URL, MessageKey.COLLECTION_ID, MessageKey.STICKER_HEIGHT}, new String[]{stickerId, stickerUrl, collectionId, height}), MessageType.STICKER);
	}

	public boolean sendActionMessage(@NonNull String receiverId, String actionMessage)
	{
		// Sent as an ordinary MESSAGE-type text, then saved and broadcast like any other.
		return sendMessage(receiverId, actionMessage);
	}

	public boolean sendMessage(@NonNull String receiverId, String message)
	{
		HashMap<MessageKey, Serializable> messageMap = new HashMap<>();
		messageMap.put(MessageKey.TEXT, message);

		return sendMessage(receiverId, messageMap);
	}

	public boolean sendMessage(@NonNull String receiverId,
	                           HashMap<MessageKey,Serializable> messageMap)
	{
		// The overload chain fills in the MESSAGE type, then saveMessage true, then a null
		// stanzaId, which keeps the new message's own stanza id.
		return sendMessage(receiverId, messageMap, MessageType.MESSAGE);
	}

	public boolean sendMessage(@NonNull String receiverId,
	                           HashMap<MessageKey,Serializable> messageMap,
	                           MessageType messageType)
	{
		return sendMessage(receiverId, messageMap, messageType, true);
	}

	public boolean sendMessage(@NonNull String receiverId,
	                           HashMap<MessageKey,Serializable> messageMap,
	                           MessageType messageType,
	                           boolean saveMessage)
	{
		return sendMessage(receiverId, messageMap, messageType, saveMessage, null);
	}

	public boolean sendMessage(@NonNull String receiverId,
	                           MessageKey[] types,
	                           String[] values,
	                           MessageType messageType,
	                           boolean saveMessage,
	                           String stanzaId)
	{
		HashMap<MessageKey,Serializable> messageMap = new HashMap<>();
		// Keys and values pair up by index. Null arrays or unequal lengths give an empty map; for
		// example, 2 keys with 3 values send only the fallback body and m_type.
		if (types != null && values != null && types.length == values.length)
		{
			for (int i = 0; i < types.length; i++)
				messageMap.put(types[i], values[i]);
		}

		return sendMessage(receiverId, messageMap, messageType, saveMessage, stanzaId);
	}

	public boolean sendMessage(@NonNull String receiverId,
	                           @NonNull HashMap<MessageKey, Serializable> messageMap,
	                           MessageType messageType,
	                           boolean saveMessage,
	                           String stanzaId)
	{
		AppSettingsModel settingsModel = ProfileManager.get().getAppSettings();

		// Without settings nothing is sent or saved: the user is told to reopen the app and false
		// is returned.
		if(settingsModel == null)
		{
			Utils.showTextCrouton(null, context.getString(R.string.re_open_app));
			return false;
		}

		String jid = jidFromUserId(receiverId);

		Message message = new Message(jid, Message.Type.chat);

		//default set new Id, but if resend old message , set old id again
		if (!TextUtils.isEmpty(stanzaId))
			message.setStanzaId(stanzaId);

		// The language is set on the stanza so the receiver's saveMessage can store the sender's
		// locale.
		message.setLanguage(Locale.getLocale(context));
		String textMessage = (String) messageMap.get(MessageKey.TEXT);

		// The fallback is "media " plus the location string for LOCATION, and "media " plus the
		// photo string for any other type; it is used only when TEXT is absent or empty.
		String def_text = messageType == MessageType.LOCATION ? "media " + context.getString(R.string.location) : "media " + context.getString(R.string.receiv_photo);
		message.setBody(TextUtils.isEmpty(textMessage) ? def_text : textMessage);

		// Every message requests a delivery receipt, which comes back through onReceiptReceived.
		message.addExtension(new DeliveryReceiptRequest());
		message.addExtension(new ChatStateExtension(ChatState.active));

		if (!messageMap.isEmpty())
		{
			for (Map.Entry<MessageKey, Serializable> item : messageMap.entrySet())
			{
				// Each map entry becomes a Jive property named by the key's rawValue, the same
				// names processPacket reads back.
				JivePropertiesManager.addProperty(message, item.getKey().rawValue, item.getValue());
			}
		}

		// m_type is always set, which saveMessage relies on when parsing the type on both the
		// sending and receiving side.
		JivePropertiesManager.addProperty(message, MessageKey.MESSAGE_TYPE.rawValue, messageType.rawValue);

		boolean isSend = false;

		try
		{
			connection.sendStanza(message);
			isSend = true;
		}catch (SmackException.NotConnectedException e)
		{
			// A failed send is only logged; with saveMessage the row is still stored, as NOT_SENT,
			// for a later resend.
			Log.e(TAG, "sendMessage: ", e);
		}

		if (saveMessage)
		{
			ChatMessageModel.MessageDataBuilder builder = new ChatMessageModel.MessageDataBuilder();

			// Values are cast to String, so any map value read here must be a String or the cast
			// throws.
			builder.addLocation((String) messageMap.get(MessageKey.COORDINATE))
			          .addImage((String) messageMap.get(MessageKey.IMAGE))
			          .addThumb((String) messageMap.get(MessageKey.THUMB))
			          .addSticker((String) messageMap.get(MessageKey.STICKER_ID),
			          (String) messageMap.get(MessageKey.STICKER_URL),
			          (String) messageMap.get(MessageKey.COLLECTION_ID),
					  (String) messageMap.get(MessageKey.STICKER_HEIGHT))
			          .addText((String) messageMap.get(MessageKey.TEXT));

			// Saved as outgoing and already viewed. SENT only means sendStanza did not throw, not
			// that a receipt came back.
			String messageId = saveMessage(message, builder, false, true, isSend ? MessageState.SENT : MessageState.NOT_SENT);

			//insert event to message activity if exist
			String currentUserId = ProfileManager.get()
			                                     .getProfile()
			                                     .getUserid();

			Bundle bundle = new Bundle();
			bundle.putString("com.selmevex.MSG_ID", messageId);

			// Own outgoing messages are broadcast with the current user's id, whereas incoming
			// ones use the sender's id.
			ChatEventReceiver.notify(context, ChatEventReceiver.Action.MESSAGE, currentUserId, bundle);
		}
		return isSend;
	}

	public void resendMessage(@NonNull ChatMessageModel messageData)
	{
		MessageKey[] moKeys = new MessageKey[0];
		String[] moValues = new String[0];

		// Keys are rebuilt from the stored model. A content type not listed keeps the empty
		// arrays, which sendMessage turns into an empty map.
		switch (messageData.getContentType())
		{
			case LOCATION:
				moKeys = new MessageKey[]{MessageKey.IMAGE, MessageKey.THUMB, MessageKey.COORDINATE};
				moValues = new String[]{messageData.getImageURL(), messageData.getThumbURL(), messageData.getCoordinate()};
				break;
			case IMAGE:
				moKeys = new MessageKey[]{MessageKey.IMAGE, MessageKey.THUMB};
				moValues = new String[]{messageData.getImageURL(), messageData.getThumbURL()};
				break;
			case MESSAGE:
				moKeys = new MessageKey[]{MessageKey.TEXT};
				moValues = new String[]{messageData.getText()};
				break;
			case STICKER:
				moKeys = new MessageKey[]{MessageKey.STICKER_ID, MessageKey.STICKER_URL, MessageKey.COLLECTION_ID,MessageKey.STICKER_HEIGHT};
				moValues = new String[]{messageData.getStickerId(),messageData.getStickerURL(),messageData.getCollectionId(),messageData.getStickerHeight()};
				break;
		}

		// Reusing the stored id as the stanza id keeps receipts matched to the existing row, and
		// saveMessage false avoids a second row; the state is then updated in place.
		boolean isSend = sendMessage(messageData.getSender(), moKeys, moValues, messageData.getContentType(), false, messageData.getId());
		MessageState messageState = isSend ? MessageState.SENT : MessageState.NOT_SENT;

		ChatDataBaseHelper
				.getInstance()
				.updateMessageState(messageData.getId(), messageState.rawValue);
	}

	public void sendChatState(@NonNull String receiverId, ChatState chatState)
	{
		String jid      = jidFromUserId(receiverId);
		Message message = new Message(jid, Message.Type.chat);
		// The stanza has no body, only the chat state, which is exactly what the typing branch in
		// processPacket detects. Send failures are only printed.
		message.addExtension(new ChatStateExtension(chatState));
		try
		{

			connection.sendStanza(message);

		} catch (SmackException.NotConnectedException e)
		{

			e.printStackTrace();
		}
	}

	public boolean sendDeliveryReceipt(@NonNull String receiverId, @NonNull String stanzaId)
	{
		String  jid        = jidFromUserId(receiverId);
		Message recMessage = new Message(jid, Message.Type.chat);

		// The incoming message's id serves as both this stanza's id and the receipt id, so the
		// sender can match the receipt to its stored message.
		recMessage.setStanzaId(stanzaId);
		recMessage.addExtension(new DeliveryReceipt(recMessage.getStanzaId()));

		try
		{
			connection.sendStanza(recMessage);
			return true;
		} catch (SmackException.NotConnectedException e)
		{
			// Kept until resendUnsentStanzas runs after a reconnection.
			deliveryStack.put(recMessage, recMessage.getStanzaId());
		}
		return false;
	}

	//send delivery receipts for all unseen incoming messages from the user
	public void sendReceiptResponsesForAll(@NonNull String userId)
	{

		//cursor with chat history ids for the user
		Cursor cursor = ChatDataBaseHelper
				.getInstance()
				.getChatHistoryIDsForUser(userId);

		// Walks every chat history id of the user and replies to incoming messages not yet SEEN.
		// Each is marked received only when its receipt went out; failed receipts land in
		// deliveryStack instead.
		ChatDataBaseHelper
				.getInstance()
				.performTransaction(cursor, item ->
				{
					while (item.moveToNext())
					{
						long base_id = item.getLong(0);
						Cursor messages = ChatDataBaseHelper
								.getInstance()
								.getChatMessageForBaseId(base_id);

						ChatDataBaseHelper
								.getInstance()
								.performTransaction(messages, cursorMessage ->
								{
									// Only the first row of the per-id cursor is read, after a
									// single moveToNext.
									cursorMessage.moveToNext();
									ChatMessageModel model = new ChatMessageModel(cursorMessage);

									if (model.isIncoming() && MessageState.SEEN != model.getState())
									{
										if (sendDeliveryReceipt(userId, model.getId()))
											ChatDataBaseHelper
													.getInstance()
													.receivedMessageForId(model.getId());
									}
								});
					}
				});
	}

	public void connect()
	{
		if (isConnectedOrConnecting())
		{
			Log.w(TAG, "connect: already connected or connecting");
			return;
		}
		// With no callback, the outcome shows up only through this class's ConnectionListener
		// methods.
		AuthorizeTask.execute(connection, null);
	}

	public void disconnect()
	{
		// Cancelling first clears the pending slot, so a later connect() starts a fresh attempt.
		AuthorizeTask.cancelIfRunning();
		// AsyncTask.execute runs the disconnect off the calling thread on the shared serial
		// executor, since closing the connection is network I/O.
		AsyncTask.execute(() -> connection.disconnect());
	}

	/*************************************************************************************************
	 * PRIVATE METHODS
	 *************************************************************************************************/

	private ChatManager(Context context)
	{
		this.context = context;

		XMPPTCPConnectionConfiguration conf = getConnectionConfiguration();

		connection = new XMPPTCPConnection(conf);
		// Stream management is enabled for this connection and, through the static setters, as the
		// default together with resumption.
		connection.setUseStreamManagement(true);
		connection.addConnectionListener(this);
		// Only Message stanzas reach processPacket, through Smack's asynchronous listener path.
		connection.addAsyncStanzaListener(this, new StanzaTypeFilter(Message.class));

		// Receipts for our own messages arrive in onReceiptReceived.
		DeliveryReceiptManager.getInstanceFor(connection).addReceiptReceivedListener(this);
		XMPPTCPConnection.setUseStreamManagementDefault(true);
		XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);

		//NOTE: load user stickers

		StickersManager.getInstance().loadMyStickerCollection(null);


		LocalNetworkReceiver localReceiver = new LocalNetworkReceiver(this);
		// Network changes then drive connect() and disconnect() through the LocalNetworkReceiver
		// callbacks.
		context.registerReceiver(localReceiver, localReceiver.getIntentFilter());
	}

	private XMPPTCPConnectionConfiguration getConnectionConfiguration()
	{
		try
		{
			String xmpps;
			// The server name comes from the in-memory app settings, or else from the copy stored
			// in preferences.
			if (ProfileManager.get() != null && ProfileManager.get().getAppSettings() != null)
			{
				xmpps = ProfileManager.get().getAppSettings().getXmpps();
			} else
			{
				xmpps = Preferences.getAppSettings(context).getXmpps();
			}

			XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

			builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			// The same name serves as XMPP domain and TCP host, and TLS is required.
			builder.setServiceName(xmpps);
			builder.setHost(xmpps);
			builder.setPort(XMPP_PORT);
			builder.setDebuggerEnabled(false);

			return builder.build();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Any failure while building is printed and yields null.
		return null;
	}

	private String getMessageProperty(@NonNull Message message, @NonNull MessageKey key)
	{
		// String.valueOf turns a missing property into the text "null" and any other value into
		// its string form.
		return String.valueOf(JivePropertiesManager.getProperty(message, key.rawValue));
	}

	@Nullable
	private MessageType messageTypeOf(@NonNull Message message)
	{
		try
		{
			// For "2" this yields MessageType.from(2); a missing or non-numeric property throws
			// NumberFormatException and gives null.
			return MessageType.from(Integer.parseInt(getMessageProperty(message, MessageKey.MESSAGE_TYPE)));
		} catch (NumberFormatException e)
		{
			Log.w(TAG, "processPacket: unknown message type", e);
			return null;
		}
	}

	@Nullable
	private static String userIdFromJid(@NonNull String jid)
	{
		String   jidRegExp = "@";
		String[] jidItems  = jid.split(jidRegExp);
		if (jidItems.length == 2)
		{
			String prefix = "tj-";
			return jidItems[0].replace(prefix, "");
		}
		return null;
	}

	@NonNull
	private String jidFromUserId(@NonNull String userId)
	{
		// Inverse of userIdFromJid: "42" becomes "tj-42@" plus the connection's host.
		return String.format(java.util.Locale.getDefault(), "tj-%s@%s", userId, connection.getHost());
	}

	private void resendUnsentStanzas()
	{
		// The stack is handed to the task, and the map it returns replaces the stack as a fresh
		// concurrent copy.
		ResendReceiptsTask.execute(connection, deliveryStack, new CallbackTask.Callback<Map<Message, String>>()
		{
			@Override
			public void onResult(Map<Message, String> result)
			{
				deliveryStack = new ConcurrentHashMap<>(result);
			}

			@Override
			public void onError(Throwable throwable)
			{
				TJTracker.logMessage(TJTracker.Priority.ERROR, "TAG_XMPP", throwable.getMessage());
			}
		});

		// Resends stored unsent messages; the result is ignored and only errors are logged.
		ResendUnsentMessagesTask.execute(new CallbackTask.Callback<Boolean>()
		{
			@Override
			public void onResult(Boolean isSend)
			{

			}

			@Override
			public void onError(Throwable throwable)
			{
				TJTracker.logMessage(TJTracker.Priority.ERROR, "TAG_XMPP", throwable.getMessage());
				Log.e(TAG, "ResendUnsentMessagesTask onError: ", throwable);
			}
		});
	}

	@NonNull
	private String saveMessage(@NonNull Message message,
	                           ChatMessageModel.MessageDataBuilder builder,
	                           boolean isIncoming,
	                           boolean viewed,
	                           MessageState state)
	{
		// The peer's JID: the sender for incoming messages, the recipient for outgoing ones.
		String userId = isIncoming ? message.getFrom() : message.getTo();

		DelayInformation delayInformation = DelayInformation.from(message);
		// A delay stamp, as on messages held and delivered later, wins over the local time.
		long timeStamp = delayInformation != null ? delayInformation.getStamp().getTime() : System.currentTimeMillis();

		Object objectType = JivePropertiesManager.getProperty(message, MessageKey.MESSAGE_TYPE.rawValue);
		// Parses m_type. Both callers reach this only with it set: sendMessage always adds it, and
		// processPacket saves only after messageTypeOf parsed it.
		int messageType = Integer.valueOf(String.valueOf(objectType));
		String locale = message.getLanguage();

		// Falls back to the first body's language when the stanza has none.
		if(TextUtils.isEmpty(locale) && message.getBodies().iterator().hasNext())
		{
			locale = message.getBodies().iterator().next().getLanguage();
		}

		// String.valueOf stores a JID that yields no user id as "null"; the returned id is what
		// callers hand out as MSG_ID.
		return ChatDataBaseHelper.getInstance()
		                         .addMessageToBase(message.getStanzaId(), builder.build().toString(), String.valueOf(userIdFromJid(userId)), timeStamp, isIncoming, viewed, messageType, false, state.rawValue, locale);

	}

}
