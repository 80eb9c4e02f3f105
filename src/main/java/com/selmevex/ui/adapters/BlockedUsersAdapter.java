/*
 * Backs a list of blocked users where each row shows the user's avatar, a nickname and an unblock
 * control. A nickname missing on the model is fetched from the profile service when the row is
 * drawn, and the list is redrawn once it arrives. Tapping unblock sends a request to the service.
 * If the request succeeds, the JSON reply decides whether the row is dropped from the list and
 * from the local users database. The DeleteListener then receives the reply's message text.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmevex.R;
import com.selmevex.database.UsersDataBaseHelper;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.ProfileModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUsersAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so remove() also changes the list the caller passed in.
     */
    private ArrayList<ProfileModel> entries;
    /**
     * May be null; it is checked before each use.
     */
    DeleteListener listener;

    public BlockedUsersAdapter(Context context, ArrayList<ProfileModel> entries, DeleteListener listener) {
        this.context = context;
        this.entries = entries;
        this.listener = listener;
    }

    /**
     * The list is updated and redrawn before the local database row is deleted by user id.
     */
    public void remove(ProfileModel object) {
        entries.remove(object);
        notifyDataSetChanged();
        UsersDataBaseHelper.getInstance().removeUser(object.getUserid());
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public ProfileModel getItem(int arg0) {
        return entries.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id, so ids shift when a row is removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;
        // A new row view is built only when there is none to recycle; recycled views bring their
        // ViewHolder back through the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.activity_settings_blocked_users_item, null);

            holder = new ViewHolder();
            holder.userImg = (ImageView) convertView.findViewById(R.id.tj_user_image);
            holder.unblock = convertView.findViewById(R.id.unblock_user);
            holder.nickname = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if(entries != null) {
            final ProfileModel model = getItem(position);
            // The fetched nickname, or "TJ" plus the user id if the request fails, is stored on
            // the model, and the list is redrawn so the text view shows it.
            if(TextUtils.isEmpty(model.getNickname())){
                // Cleared first so a recycled row does not keep showing the previous user's
                // nickname while the profile request runs.
                holder.nickname.setText("");
                ServiceManager.get().getUserProfile(model.getUserid(),
                        (success, data) -> {
                            if(success && data != null){
                                model.setNickname(data.getNickname());
                            }else{
                                model.setNickname("TJ" + model.getUserid());
                            }
                            if(!TextUtils.isEmpty(model.getNickname()))
                                notifyDataSetChanged();



                        });
            }else{
                holder.nickname.setText(model.getNickname());
            }
            // A new listener is attached on every bind so that it captures this row's model rather
            // than the model of whatever row the view showed before.
            holder.unblock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceManager.get().unblockUser(model.getUserid(),
                            new ResponseHandlerInterface<String>() {
                                @Override
                                public void onComplete(Boolean success, String message) {
                                    if(success){
                                        try {
                                            // The reply is parsed as JSON: the row is removed
                                            // unless "res" is the string "false", and the listener
                                            // gets the "msg" value once parsing succeeds. A parse
                                            // failure is only printed.
                                            JSONObject json = new JSONObject(message);
                                            if(!"false".equals(json.getString("res")))
                                                BlockedUsersAdapter.this.remove(model);
                                                if(listener != null)
                                                    listener.onDelete(json.getString("msg"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            });
                }
            });
            // The thumbnail falls back to the default profile image both while loading and on
            // error.
            Glide.with(context)
                    .load(model.getThumb())
                    .placeholder(R.drawable.tj_default_profile_img)
                    .error(R.drawable.tj_default_profile_img)
                    .crossFade()
                    .into(holder.userImg);

        }
        return convertView;
    }

    public interface DeleteListener{
        void onDelete(String message);
    }

    /**
     * Caches the three row views found once per inflated row, so rebinding needs no further
     * lookups.
     */
    static class ViewHolder{
        ImageView userImg;
        View unblock;
        TextView nickname;
    }
}
