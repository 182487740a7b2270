/*
 * Fills one grid page of the emoticon panel. Each cell decodes its image from the app's assets by
 * path, and a tap on the image passes that same path string to the shared KeyClickListener. The
 * pager adapter builds one of these for each page, over a slice of the full path list.
 */
package com.garneto.input;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One page of emoticons: each cell shows an asset image, and a tap hands its asset name to the
 * KeyClickListener.
 */
public class EmoticonsGridAdapter extends BaseAdapter {

    /**
     * Receives the asset path of the tapped emoticon. The value is the path string, not a
     * position.
     */
    public interface KeyClickListener {
        void keyClickedIndex(String index);
    }

    private final Context context;
    private final ArrayList<String> paths;
    private final KeyClickListener listener;

    public EmoticonsGridAdapter(Context context, ArrayList<String> paths, KeyClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a null convertView is inflated and a recycled cell is reused. The image and click
        // listener below are set again either way, so a reused cell takes this position's path.
        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.ccgame_chat_emoticons_item, parent, false);
        }
        final String path = paths.get(position);
        ImageView image = (ImageView) v.findViewById(R.id.item);
        // If the asset cannot be opened, only the stack trace is printed and no bitmap is set by
        // this call. The tap below still sends the path.
        try {
            InputStream in = context.getAssets().open(path);
            image.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        image.setOnClickListener(new View.OnClickListener() {
            // The path is captured when the cell is bound, so a click sends the path for this
            // position.
            public void onClick(View view) {
                listener.keyClickedIndex(path);
            }
        });
        return v;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position within the page is the id, so ids repeat from page to page.
        return position;
    }
}
