/*
 * Keeps ProfileValueModel items in a list and builds parallel arrays from them: the display texts,
 * the values, and an array of positions. Each array has one slot per element, and each item's
 * entry goes into the slot that indexOf returns for that item.
 */
package com.selmevex.models.support;

import android.support.annotation.NonNull;

import com.selmevex.models.ProfileValueModel;

import java.util.ArrayList;
import java.util.Collection;

public class ProfileValueList extends ArrayList<ProfileValueModel> {

	public ProfileValueList() {
	}

	public ProfileValueList(@NonNull Collection<? extends ProfileValueModel> collection) {
		super(collection);
	}

	public CharSequence[] getProfileTitles() {
		CharSequence[] res = new CharSequence[this.size()];
		for (ProfileValueModel item : this) {
			// indexOf finds the first equal item, so two equal items both write the same slot and
			// the later slot stays null.
			res[this.indexOf(item)] = item.getTxt();
		}
		return res;
	}

	/**
	 * With no equal items, the result lists each position in order; for example, three items give
	 * [0, 1, 2].
	 */
	public Integer[] getAllSelected() {
		Integer[] res = new Integer[this.size()];
		for (ProfileValueModel item : this) {
			res[this.indexOf(item)] = this.indexOf(item);
		}
		return res;
	}

	public CharSequence[] getProfileValues() {
		CharSequence[] res = new CharSequence[this.size()];
		for (ProfileValueModel item : this) {
			res[this.indexOf(item)] = item.getValue();
		}
		return res;
	}

}
