/*
 * Supplies the start wizard's two pages, important info at position 0 and user details at position
 * 1, together with their titles. instantiateItem records whichever fragment instance the pager
 * actually attaches, so the getters give callers the fragments that are on screen.
 */
package com.selmevex.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.selmevex.R;
import com.selmevex.ui.fragments.wizard.AboutUserFragment;
import com.selmevex.ui.fragments.wizard.ImportantInfoFragment;

public class StartWizardPagerAdapter extends FragmentPagerAdapter {
	private final Context context;

	private ImportantInfoFragment importantInfoFragment;

	private AboutUserFragment aboutUserFragment;

	/**
	 * Both pages are created once here; instantiateItem replaces them with the instances the pager
	 * shows.
	 */
	public StartWizardPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		importantInfoFragment = ImportantInfoFragment.newInstance();
		aboutUserFragment = AboutUserFragment.newInstance();
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return importantInfoFragment;
		case 1:
			return aboutUserFragment;
		// Positions outside 0..1 return null, and getCount keeps the pager to two pages.
		default:
			return null;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// FragmentPagerAdapter can return a fragment already held by the FragmentManager, for
		// example after recreation, without calling getItem; storing it keeps the fields pointing
		// at the attached instance.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		if (position == 0) {
			importantInfoFragment = (ImportantInfoFragment) fragment;
		} else if (position == 1) {
			aboutUserFragment = (AboutUserFragment) fragment;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
		case 0:
			return context.getString(R.string.wizard_important_fragment_title);
		case 1:
			return context.getString(R.string.wizard_about_fragment_title);
		default:
			return "";
		}
	}

	public ImportantInfoFragment getImportantInfoFragment() {
		return importantInfoFragment;
	}

	public AboutUserFragment getAboutUserFragment() {
		return aboutUserFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
