/*
 * Shows a fixed FAQ as an accordion list in which at most one answer stays open. Question and
 * answer string resources are paired by index into FAQ items for the adapter. The expand and
 * collapse listeners keep the last expanded position in this fragment and the adapter's expanded
 * position in step.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.FAQListAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseFragment;

public class FAQFragment extends BaseFragment {


    @BindView(R.id.ff_expandable_listview)
    ExpandableListView mListView;
    @BindView(R.id.llGoBack)
    View mBackBtn;

    /**
     * Last group the user expanded, or -1 before any expansion; collapsing a group does not reset
     * it.
     */
    private int mLastExpandedPosition = -1;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.faq_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackBtn.setOnClickListener(v -> getActivity().onBackPressed());

        int[] IDQuestion = new int[]{
                R.string.question_0,
                R.string.question_1,
                R.string.question_2,
                R.string.question_3,
                R.string.question_4,
                R.string.question_5,
                R.string.question_6
        };

        // Must be at least as long as the question array, since each answer is read by its
        // question's index.
        int[] IDAnswer = new int[]{
                R.string.answer_0,
                R.string.answer_1,
                R.string.answer_2,
                R.string.answer_3,
                R.string.answer_4,
                R.string.answer_5,
                R.string.answer_6
        };

        final List<FAQListAdapter.FAQItem> faqItems = new ArrayList<>(IDQuestion.length);

        int i = 0;
        for (int IDOneQuestion : IDQuestion) {
            final FAQListAdapter.FAQItem item = new FAQListAdapter.FAQItem(getString(IDOneQuestion), getString(IDAnswer[i]));
            faqItems.add(item);
            i++;
        }

        final FAQListAdapter adapter = new FAQListAdapter(getActivity(), faqItems);
        mListView.setIndicatorBounds(10, 10);
        mListView.setAdapter(adapter);
        mListView.setOnGroupExpandListener(groupPosition -> {
            // Collapsing the previous group fires the collapse listener, which sets the adapter to
            // -1, so the new position is set on the adapter afterwards; expanding group 3 while 1
            // is open collapses 1 and then marks 3.
            if (mLastExpandedPosition != -1
                    && groupPosition != mLastExpandedPosition) {
                mListView.collapseGroup(mLastExpandedPosition);
            }
            mLastExpandedPosition = groupPosition;
            adapter.setExpandedPosition(groupPosition);
        });
        mListView.setOnGroupCollapseListener(groupId -> adapter.setExpandedPosition(-1));
    }
}
