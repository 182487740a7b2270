/*
 * Splits the full list of emoticon asset paths into pages of 21 and gives the view pager one
 * inflated grid for each page. Each grid gets its own EmoticonsGridAdapter over a slice of the
 * list. All of them share the one KeyClickListener, so a tap on any page reaches the same
 * receiver.
 */
package com.garneto.input;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pages of emoticons, each page a grid of NO_OF_EMOTICONS_PER_PAGE asset images.
 */
public class EmoticonsPagerAdapter extends PagerAdapter {
    private static final int NO_OF_EMOTICONS_PER_PAGE = 21;

    private final Context context;
    private final ArrayList<String> emoticons;
    private final EmoticonsGridAdapter.KeyClickListener listener;

    public EmoticonsPagerAdapter(Context context, ArrayList<String> emoticons,
                                 EmoticonsGridAdapter.KeyClickListener listener) {
        this.context = context;
        this.emoticons = emoticons;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // This is ceiling division. With 25 emoticons, (25 + 20) / 21 gives 2 pages, 21 emoticons
        // give exactly 1 page, and an empty list gives 0 pages.
        return (emoticons.size() + NO_OF_EMOTICONS_PER_PAGE - 1) / NO_OF_EMOTICONS_PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = LayoutInflater.from(context).inflate(R.layout.ccgame_chat_emoticons_grid, null);
        // For page 1 of 25 emoticons, start is 21 and end is min(42, 25) = 25, so the last page
        // holds only the remaining four.
        int start = position * NO_OF_EMOTICONS_PER_PAGE;
        int end = Math.min(start + NO_OF_EMOTICONS_PER_PAGE, emoticons.size());
        GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);
        // subList is a view on the full list. Wrapping it in a new ArrayList gives the page a list
        // of its own.
        grid.setAdapter(new EmoticonsGridAdapter(context,
                new ArrayList<String>(emoticons.subList(start, end)), listener));
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The object returned by instantiateItem is the page view itself, which is why
        // isViewFromObject compares by identity.
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
