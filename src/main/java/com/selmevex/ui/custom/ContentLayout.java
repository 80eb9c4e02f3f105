/*
 * A plain View that keeps the Context it was built with so that setViewFromLayout can inflate
 * layout resources on demand; it draws nothing of its own.
 */
package com.selmevex.ui.custom;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class ContentLayout extends View {

    private Context context = null;

    public ContentLayout(Context context) {
        super(context);
        this.context = context;
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @SuppressLint("NewApi")
    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Inflates the given layout with no parent, so the root's XML layout attributes are not
     * applied and the returned view is not attached; the caller must add it to a hierarchy.
     */
    public View setViewFromLayout(int layoutResId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return  inflater.inflate(layoutResId, null);
    }

}
