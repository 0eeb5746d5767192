package com.rockerhieu.emojicon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the emoji of one table (asset emoji_N). A click on one goes to the activity's
 * OnEmojiconClickedListener.
 */
public class EmojiconGridFragment extends Fragment {
    private static final String ARG_PAGE = "page";

    /** Size of one emoji cell, in dp. */
    private static final int CELL_DP = 40;

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * @param page index of the table, 0 for emoji_1
     */
    static EmojiconGridFragment newInstance(int page) {
        EmojiconGridFragment fragment = new EmojiconGridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        int page = getArguments() == null ? 0 : getArguments().getInt(ARG_PAGE);
        List<List<Emojicon>> pages = FaceConversionUtil.getInstace().getEmojiPages(context);
        final List<Emojicon> emojicons = page < pages.size() ? pages.get(page) : new ArrayList<Emojicon>();
        final int cell = FileUtils.dip2px(CELL_DP, context);

        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(cell);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setGravity(Gravity.CENTER);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.size();
            }

            @Override
            public Object getItem(int position) {
                return emojicons.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(context);
                    imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, cell));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    int padding = cell / 8;
                    imageView.setPadding(padding, padding, padding, padding);
                }
                Emojicon emojicon = emojicons.get(position);
                imageView.setImageResource(emojicon.getId());
                imageView.setContentDescription(emojicon.getCharacter());
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Activity activity = getActivity();
                if (activity instanceof OnEmojiconClickedListener) {
                    ((OnEmojiconClickedListener) activity).onEmojiconClicked(emojicons.get(position));
                }
            }
        });
        return grid;
    }
}
