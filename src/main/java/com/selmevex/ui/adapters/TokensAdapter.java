/*
 * Lists token purchase options from a caller's SkuDetails list, which the constructor sorts in
 * place by ascending price. The constructor also derives a per-token reference price and one
 * buy-button width, and getView reuses both for every paid row. Rows with a zero price show only
 * their title and description. Tapping a buy button reports that row's product id to the
 * ItemClickListener.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.models.SkuDetails;
import com.selmevex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TokensAdapter extends BaseAdapter {

    Context context;
    ArrayList<SkuDetails> entries;
    int width;
    float base_price;
    ItemClickListener listener;

    public TokensAdapter(Context context, ArrayList<SkuDetails> array, ItemClickListener listener) {

        this.context = context;
        // Keeps the caller's list itself and sorts it in place rather than copying it.
        this.entries = array;
        Collections.sort(entries, new Comparator<SkuDetails>() {
            @Override
            public int compare(SkuDetails skuDetails, SkuDetails skuDetails2) {
                return (skuDetails.getPrice() < skuDetails2.getPrice() ? -1 : (skuDetails.getPrice() > skuDetails2.getPrice() ? +1 : 0));
            }
        });

        // With one entry or none, base_price and width stay 0.
        if (entries.size() > 1) {
            // The per-token reference price is the second-cheapest entry's price divided by 500
            // tokens, so a price of 5.0 gives 0.01.
            base_price = entries.get(1).getPrice() / 500;
            // Every buy button gets one width, sized from the most expensive entry's price text at
            // 18 dp per character minus 20; for example, "$99.99" has 6 characters and gives 88
            // dp.
            width = Utils.dpToPx(context, 18 * entries.get(entries.size() - 1).getPriceText().length() - 20);
        }

        this.listener = listener;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public SkuDetails getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_billing_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.subs_title);
            holder.descr = (TextView) view.findViewById(R.id.subs_description);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.buy = view.findViewById(R.id.buy);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (entries != null) {

            final SkuDetails skuDetails = getItem(i);
            // A zero-price entry hides its buy button and shows its own description.
            if (skuDetails.getPrice() == 0) {
                holder.buy.setVisibility(View.GONE);
                holder.title.setText(skuDetails.getTitle());
                holder.descr.setText(skuDetails.getDescription());
            } else {

                // The token count defaults to 500 for any id not listed below.
                int count = 500;
                switch (skuDetails.getId()) {
                    case "tj_tokens_1200":
                        count = 1200;
                        break;
                    case "tj_tokens_3000":
                        count = 3000;
                        break;
                    case "tj_tokens_8000":
                        count = 8000;
                        break;
                    case "tj_tokens_18000":
                        count = 18000;
                        break;
                }
                holder.title.setText(skuDetails.getTitle());

                if (!skuDetails.getId().equalsIgnoreCase("tj_tokens_500")) {
                    // The saving is measured against buying count tokens at base_price. With
                    // base_price 0.01, 1200 tokens at 10.0 give 1 - 10/12 ≈ 0.167, which is shown
                    // as 17%.
                    float saving = 1 - (skuDetails.getPrice() / (count * base_price));
                    holder.descr.setText(String.format(context.getString(R.string.saving),
                            String.format("%.0f", saving * 100) + "%"));
                } else
                    holder.descr.setText(skuDetails.getDescription());

                holder.price.setText(skuDetails.getPriceText());
                holder.buy.setVisibility(View.VISIBLE);
                // A new listener is set on every bind, so a recycled row reports the product it
                // currently shows.
                holder.buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onClick(skuDetails.getId());
                    }
                });

                // The cast requires the buy view's parent to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.buy.getLayoutParams();
                params.width = width;
                holder.buy.setLayoutParams(params);
            }
        }
        return view;
    }

    static class ViewHolder {
        TextView title, descr, price;
        View buy;
    }

    public interface ItemClickListener {
        void onClick(String productId);
    }
}
