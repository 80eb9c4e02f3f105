/*
 * Backs a list of conversations, where each row shows a presence icon, a preview of the last
 * message, its time, a nickname, an unread badge, a favorite mark and an avatar. getView inflates
 * a row once and stores its child views in a ViewHolder set as the view's tag. updateView then
 * binds the model at that position into the row, and it can also be called directly on a visible
 * row to refresh it. The list is held by reference, so setList, insert and remove change what
 * getCount and updateView read, and they notify the list view so rows are rebuilt.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.models.InboxListModel;
import com.selmevex.utils.Constants;
import com.selmevex.utils.Utils;

import java.util.ArrayList;

public class InboxAdapter extends BaseAdapter {

	private Context context;

	private ArrayList<InboxListModel> entries;

	/**
	 * listType is static, so every InboxAdapter instance shares one value and each setListType
	 * call overwrites it.
	 */
	private static int listType;
	private Drawable online, offline, idle;

	private boolean hasTJAdmin = false;

	private int limit;
	private int width;

	public InboxAdapter(Context context, ArrayList<InboxListModel> entries) {
		this.context = context;
		this.entries = entries;
		if (Utils.isProVersion()) {
			limit = Integer.MAX_VALUE;
		} else {
			limit = 5;
		}

		width = Utils.getDisplayWidth(context);

		// The three presence drawables are loaded once here and reused by every row in updateView.
		online = context.getResources().getDrawable(
				R.drawable.tj_ic_online_green);
		offline = context.getResources().getDrawable(
				R.drawable.tj_ic_offline_red);
		idle = context.getResources().getDrawable(R.drawable.tj_ic_idle_yellow);
	}

	public void setList(ArrayList<InboxListModel> entries) {
		this.entries = entries;
		notifyDataSetChanged();
	}

	public int getListType() {
		return listType;
	}

	public void setListType(int type) {
		listType = type;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public InboxListModel getItem(int position) {
		// Any position out of range, negative ones included, returns null instead of throwing.
		if (position < getCount() && position >= 0) {
			return entries.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view already carries the ViewHolder tag set in this branch, so only newly
		// inflated rows need the findViewById lookups.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.activity_inbox_list_view_item, parent,
					false);
			holder = new ViewHolder();

			holder.userImage = (ImageView) view
					.findViewById(R.id.chats_user_image);

			holder.userFavoriteImage = (ImageView) view
					.findViewById(R.id.chats_favorite);

			holder.userStatus = (ImageView) view
					.findViewById(R.id.chats_user_status);


			holder.userLastMessage = (TextView) view
					.findViewById(R.id.chats_last_message);


			holder.userLastMessageTime = (TextView) view
					.findViewById(R.id.chats_time);

			holder.userNickname = (TextView) view
					.findViewById(R.id.chats_user_nick);

			holder.userNewMessageCount = (TextView) view
					.findViewById(R.id.chats_message_count);

			holder.root = view.findViewById(R.id.root);

			view.setTag(holder);
		}

		return updateView(view, position);

	}

	/**
	 * Lookup uses equals, and nothing happens when the object is absent; with isNotify false the
	 * caller must notify later before the list view shows the removal.
	 */
	public void remove(InboxListModel object, boolean isNotify) {
		if (entries.contains(object)) {
			entries.remove(object);
			if (isNotify) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * index must lie in 0..size, otherwise ArrayList.add throws IndexOutOfBoundsException.
	 */
	public void insert(InboxListModel object, int index) {
		entries.add(index, object);
		notifyDataSetChanged();
	}

	/**
	 * Returns null for a view without a ViewHolder tag, so it works only on rows built by getView;
	 * unlike getItem, it does not range-check position.
	 */
	public View updateView(View view, int position) {
		if (view == null)
			return null;

		if (view.getTag() == null)
			return null;

		ViewHolder holder = (ViewHolder) view.getTag();

		InboxListModel model = entries.get(position);

		int status = model.getStatus();

		// Any status other than ONLINE or IDLE, unknown codes included, shows the offline icon.
		switch (status) {
		case Constants.ONLINE:
			holder.userStatus.setImageDrawable(online);
			break;
		case Constants.IDLE:
			holder.userStatus.setImageDrawable(idle);
			break;
		default:
			holder.userStatus.setImageDrawable(offline);
		}

		String previewText = "";

		// Only types 0, 1 and 2 fill the preview text; any other type clears it.
		switch (model.getLastMessageType()) {
		case 0:
			previewText = model.getLastMessage();
			holder.userLastMessage.setText(previewText);
			break;
		case 1:
			previewText = context.getString(R.string.receiv_photo);
			holder.userLastMessage.setText(previewText);
			break;
		case 2:
			previewText = context.getString(R.string.location);
			holder.userLastMessage.setText(previewText);
			break;

		default:
			holder.userLastMessage.setText(previewText);
			break;
		}

		holder.userLastMessageTime.setText(model.getLastTime());

		holder.userNickname.setText(model.getNick());

		// A zero or negative count hides the badge with GONE, so the badge takes no space in the
		// row.
		if (model.getCount() > 0) {
			holder.userNewMessageCount.setVisibility(View.VISIBLE);
			holder.userNewMessageCount
					.setText(String.valueOf(model.getCount()));
		} else {
			holder.userNewMessageCount.setVisibility(View.GONE);
		}

		// The row for user id "1" gets the launcher icon and no status or favorite mark;
		// Glide.clear cancels any request still bound to this recycled ImageView so it cannot
		// replace the icon later.
		if ("1".equals(model.getUserId())) {
			hasTJAdmin = true;

			holder.userFavoriteImage.setVisibility(View.INVISIBLE);

			Glide.clear(holder.userImage);

			holder.userImage.setImageResource(R.drawable.ic_launcher);

			holder.userStatus.setVisibility(View.INVISIBLE);

			holder.root.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_item_selector));

		} else {
			// Visibility is set again here because a recycled row may still hold INVISIBLE from
			// the user "1" branch.
			holder.userStatus.setVisibility(View.VISIBLE);
			if (Constants.FAVORITE_STATUS == model.getFavoriteStatus()) {
				holder.userFavoriteImage.setVisibility(View.VISIBLE);
			} else {
				holder.userFavoriteImage.setVisibility(View.INVISIBLE);
			}

			
			Glide.with(context)
					.load(model.getUrl())
					.placeholder(R.drawable.tj_default_profile_img)
					.error(R.drawable.tj_default_profile_img).crossFade()
					.into(holder.userImage);

			holder.root.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.list_item_selector));
		}

		return view;
	}

	/**
	 * Subtracts 140 scaled units from px, converts the rest to sp, divides by the text length (1
	 * for null or empty text) and clamps the result to 15..18. Example: px 1000, scaledDensity 2
	 * and "abc" give (1000 - 280) / 2 / 3 = 120, which clamps to 18.
	 */
	public float pixelsToSp(float px, String text) {
		int offset = TextUtils.isEmpty(text) ? 1 : text.length();
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		float sp = (px - (scaledDensity * 140)) / scaledDensity / (float) offset;
		if (sp < 15) {
			sp = 15;
		}

		if (sp > 18) {
			sp = 18;
		}

		return sp;
	}

	static class ViewHolder {
		View root;
		TextView userLastMessage, userNickname;

		TextView userLastMessageTime, userNewMessageCount;

		ImageView userImage, userFavoriteImage, userStatus;
	}
}
