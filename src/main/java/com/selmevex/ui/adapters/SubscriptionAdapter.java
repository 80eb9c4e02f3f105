/*
 * Lists subscription offers, each with a title, a description, a monthly price and a buy button
 * that reports the offer id to an ItemClickListener. The constructor sorts the given list in place
 * by ascending price and takes the last entry's price, the highest, as base_price. getView then
 * derives each offer's monthly price and its saving against that base.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmevex.R;
import com.selmevex.models.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SubscriptionAdapter extends BaseAdapter {

	Context context;
	ArrayList<SkuDetails> entries;
	ItemClickListener listener;

	public SubscriptionAdapter(Context context,
			ArrayList<SkuDetails> entries, ItemClickListener listener) {
		this.context = context;
		this.entries = entries;

		Collections.sort(this.entries, new Comparator<SkuDetails>() {
			@Override
			public int compare(SkuDetails item1, SkuDetails item2) {
				if (item1.getPrice() < item2.getPrice()) {
					return -1;
				}else if (item1.getPrice() > item2.getPrice()) {
					return 1;
				}

				return 0;
			}
		});

		// The list must not be empty, because get(size - 1) on an empty list throws
		// IndexOutOfBoundsException.
		base_price =  this.entries.get(this.entries.size() - 1).getPrice();
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return entries.size();
	}
	
	float base_price;


	@Override
	public SkuDetails getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.activity_billing_item, null);
			holder = new ViewHolder();

			holder.title = (TextView) view
					.findViewById(R.id.subs_title);

			holder.descr = (TextView) view
					.findViewById(R.id.subs_description);

			holder.price = (TextView) view.findViewById(R.id.price);

			holder.buy = view.findViewById(R.id.buy);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();

		}

		if (entries != null) {
			final SkuDetails skuDetails = getItem(position);
			
			int month;
			
			// Ids that match none of the three multi-month ids count as one month and show their
			// own description.
			if(skuDetails.getId().equalsIgnoreCase("tj_pro_12month")){
				month = 12;
			} else if(skuDetails.getId().equalsIgnoreCase("tj_pro_6months")){
				month = 6;
			} else if(skuDetails.getId().equalsIgnoreCase("tj_pro_3months")){
				month =3;
			} else {
				month = 1;
			}
			
			float priceInm = skuDetails.getPrice() / month;
			
			
			holder.title.setText(skuDetails.getTitle());
			if(month != 1){
				// The saving is (1 - monthly price / base_price) * 100 rounded to a whole number;
				// for example, price 60 over 12 months is 5 a month, and with base_price 60 that
				// gives about 92%.
				holder.descr.setText(String.format(
						context.getString(R.string.save_per_month), String
								.format("%.0f",
										(1.0f - (priceInm / base_price))*100f)
								+ "%"));
			}else{
				holder.descr.setText(skuDetails.getDescription());			
			}
			
			// Show the monthly price in place of the total price
			holder.price.setText(skuDetails.getPriceText().replace(skuDetails.getPrice()+"", String.format("%.2f", priceInm)));

			// A new listener is attached on each bind, so a recycled button reports the id of the
			// offer it now shows.
			holder.buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onClick(skuDetails.getId());
				}
			});
		}

		return view;
	}

	static class ViewHolder {

		TextView title, descr, price;
		View buy;

	}
	
	public static interface ItemClickListener{
		void onClick(String sku);
	}

}
