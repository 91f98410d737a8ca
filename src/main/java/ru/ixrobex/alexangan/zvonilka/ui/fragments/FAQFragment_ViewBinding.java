/*
 * Finds FAQFragment's back view and expandable list by ID and assigns them to the fragment,
 * failing at bind time if either is absent; unbind nulls both and throws on a second call because
 * target is cleared first.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.ixrobex.alexangan.zvonilka.R;

public class FAQFragment_ViewBinding implements Unbinder {
    private FAQFragment target;

    public FAQFragment_ViewBinding(FAQFragment target, View source) {
        this.target = target;

        target.mBackBtn = Utils.findRequiredView(source, R.id.llGoBack, "field 'mBackBtn'");
        target.mListView = Utils.findRequiredViewAsType(source, R.id.ff_expandable_listview, "field 'mListView'", ExpandableListView.class);
    }

    @Override
    public void unbind() {
        FAQFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBackBtn = null;
        target.mListView = null;
    }
}
