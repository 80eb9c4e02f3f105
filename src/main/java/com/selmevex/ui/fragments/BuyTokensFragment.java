/*
 * Shows the token store: the user's token balance, a list of in-app products and a free-tokens
 * entry. When the fragment is attached, it connects the billing manager and asks the server for
 * the balance, which updateView writes into the header. Once the activity exists, it loads product
 * details and fills the list. Choosing a product runs the store purchase, then sends the purchase
 * data and signature to the server, which returns a message. Back-stack changes re-run updateView,
 * so the balance refreshes when a fragment pushed over this one is popped.
 */
package com.selmevex.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jirbo.adcolony.AdColony;
import com.loopj.android.http.RequestHandle;
import com.selmevex.R;
import com.selmevex.managers.InappManager;
import com.selmevex.managers.ServiceManager;
import com.selmevex.managers.interfaces.ResponseHandlerInterface;
import com.selmevex.models.SkuDetails;
import com.selmevex.ui.activities.UsersProfileActivity;
import com.selmevex.ui.adapters.TokensAdapter;
import com.selmevex.ui.anim.Animations;
import com.selmevex.ui.common.BaseActivity;
import com.selmevex.ui.dialogs.SharedDialogs;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyTokensFragment extends Fragment implements TokensAdapter.ItemClickListener, AdapterView.OnItemClickListener, View.OnClickListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Serves as both the fragment tag and the back-stack entry name in show.
     */
    public static final String TAG = "BuyTokensFragment";
    private ListView mListView;
    private TokensAdapter mTokensAdapter;
    /**
     * Pending balance request. It is cleared when the request completes or is cancelled in onStop.
     */
    private RequestHandle task;
    /**
     * This field is static, so the last fetched balance outlives this instance and is shared by
     * every BuyTokensFragment. A response without a tokens key sets it to 0.
     */
    public static int availableTokens = 0;

    /**
     * On UsersProfileActivity, the shared container's top padding is set so content starts
     * top_add_size below the screen top. With top_add_size 150 px and the container at y = 50, the
     * padding becomes 100. The fragment then replaces the shared container's content, and the
     * transaction goes on the back stack so Back returns to the previous screen.
     */
    public static void show(BaseActivity activity) {
        if (activity instanceof UsersProfileActivity) {
            int[] location = new int[2];
            activity.getSharedFragmentView().getLocationOnScreen(location);
            activity.getSharedFragmentView().setPadding(activity.getSharedFragmentView().getPaddingLeft(), activity.getResources().getDimensionPixelSize(R.dimen.top_add_size) - location[1], activity.getSharedFragmentView().getPaddingRight(), activity.getSharedFragmentView().getPaddingBottom());
        }
        activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right).replace(activity.getSharedFragmentId(), new BuyTokensFragment(), TAG).addToBackStack(TAG).commit();
    }

    private BaseActivity getActiv() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (task != null)
            new Thread(new Runnable() {
                final RequestHandle handle = task;
                @Override
                public void run() {
                    handle.cancel(true);
                    task = null;
                }
            }).start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Billing is connected here and disconnected in onDetach, so product loading and purchases
        // depend on the fragment being attached.
        InappManager.connectActivity(getActivity());
        // AdColony is configured only for the pro build, with the build version and store passed
        // in its client options.
        if (Utils.isProVersion()) {
            AdColony.configure(getActivity(), "version:" + Utils.getBuildVersion(getActivity()) + ",store:google", getString(R.string.ad_colony_app_id), getString(R.string.ad_colony_zone_id_tokens));
        }
        // The balance request starts at attach time. A failed or unparsable response leaves
        // availableTokens and the view unchanged.
        task = ServiceManager.get().getUserTokens(new ResponseHandlerInterface<String>() {
            @Override
            public void onComplete(Boolean success, String data) {
                task = null;
                if (success) {
                    try {
                        JSONObject respond = new JSONObject(data);
                        availableTokens = respond.has("tokens") ? respond.getInt("tokens") : 0;
                        updateView();
                    } catch (JSONException ignored) {
                        ignored.printStackTrace();
                    }
                }
            }
        });
        // Registered so that popping a fragment above this one, such as the free-tokens screen,
        // refreshes the balance through onBackStackChanged.
        getActiv().getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        InappManager.disconnect(getActivity());
        getActiv().getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout parameters from the container are not
        // applied to the root.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_buy_tokens, null);
        mListView = (ListView) root.findViewById(R.id.list_item);
        mListView.setOnItemClickListener(this);

        // The upgrade panel is hidden for the pro build. The get_pro listener is set either way.
        if (Utils.isProVersion())
            root.findViewById(R.id.tj_plus_upgrade).setVisibility(View.GONE);
        root.findViewById(R.id.get_pro).setOnClickListener(this);

        setUpActionBar(root);
        return root;
    }

    @Nullable
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InappManager.getInstance().loadList(InappManager.Action.LoadProdForToken, new InappManager.ListSkuCallback() {
            @Override
            public void onResult(boolean success, ArrayList<SkuDetails> List) {
                // isAdded guards the getString and getView calls below, because the callback can
                // arrive after the fragment is detached.
                if (success && isAdded()) {
                    // An empty product id marks the free-tokens entry. The entry is appended only
                    // when the loaded list does not already contain one.
                    boolean free_item = false;
                    Iterator<SkuDetails> iter = List.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().getId().equals("")) {
                            free_item = true;
                            break;
                        }
                    }

                    if (!free_item) {
                        SkuDetails loyaltyOffer = new SkuDetails("", false);
                        loyaltyOffer.setDescription(getString(R.string.make_easy_actions_tokens));
                        loyaltyOffer.setTitle(getString(R.string.get_free_tokens));

                        List.add(loyaltyOffer);
                    }

                    mTokensAdapter = new TokensAdapter(getActiv(), List, BuyTokensFragment.this);
                    mListView.setAdapter(mTokensAdapter);
                    Animations.fadeOut(getView().findViewById(R.id.progress_wheel));
                    Animations.fadeIn(getView().findViewById(R.id.content));
                }
            }
        });
    }

    private void setUpActionBar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (getActiv() != null) getActiv().setSupportActionBar(toolbar);
        TextView tvActionbarText = (TextView) toolbar.findViewById(R.id.actionbar_text);
        tvActionbarText.setText(R.string.get_tokens);
        View backButton = toolbar.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActiv().onBackPressed();
            }
        });
        getActionBar().setDisplayShowCustomEnabled(true);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    private ActionBar getActionBar() {
        return ((BaseActivity) getActivity()).getSupportActionBar();
    }

    /**
     * This method is called from the network callback and from back-stack changes. It returns
     * early when the activity is unavailable or the view is not yet created or already destroyed.
     * The slide-in animation replays on each call.
     */
    private void updateView() {
        if (!Utils.isActivityAvalible(getActivity()))
            return;
        if (getView() == null)
            return;
        TextView tokens = (TextView) getView().findViewById(R.id.available_tokens);
        tokens.setText(String.valueOf(availableTokens));
        Animations.slideInFromTop(getActiv(), getView().findViewById(R.id.tokens_lt));
    }

    @Override
    public void onBackStackChanged() {
        updateView();
    }

    @Override
    public void onClick(String sku) {

        // Purchases use the one-time "inapp" type. A store success alone grants nothing: the
        // purchase data and signature then go to the server, and a wait dialog stays up until the
        // server answers.
        InappManager.getInstance().buyItem(getActivity(), sku, "inapp", new InappManager.BuyCallback() {
            @Override
            public void onResult(boolean success, String signature, String data) {
                if (success) {
                    final Dialog waitDialog = SharedDialogs.showWaitDialog(getActiv());
                    ServiceManager.get().androidPurchaseTokens(data, signature, new ResponseHandlerInterface<String>() {
                        @Override
                        public void onComplete(Boolean success, String respond) {
                            // The dialog is dismissed whatever the server outcome. On success, the
                            // server's msg text is shown, and the fragment is popped if the
                            // activity is still available.
                            if (waitDialog != null) waitDialog.dismiss();
                            if (success) {
                                try {
                                    JSONObject packageObj = new JSONObject(respond);
                                    String refist = packageObj.getString("msg");
                                    Utils.showTextCrouton(null, refist);
                                    if (Utils.isActivityAvalible(BuyTokensFragment.this.getActivity())) {
                                        getActiv().onBackPressed();
                                    }
                                } catch (JSONException ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Only position 0 opens the free-tokens screen. That screen is added over this fragment
        // rather than replacing it, so this view stays beneath it and is refreshed when that entry
        // is popped.
        if (i == 0) {
            Fragment f = new FreeTokensFragment();
            getActiv().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_right, R.anim.slide_out_to_right).addToBackStack("free").add(getActiv().getSharedFragmentId(), f).commit();
        }
    }

    @Override
    public void onClick(View view) {

        // Only the get_pro button is handled here; it hands off to Utils.startNewActivity.
        switch (view.getId()) {
            case R.id.get_pro:
                Utils.startNewActivity(getActiv());
                break;
            default:
                break;
        }
    }
}
