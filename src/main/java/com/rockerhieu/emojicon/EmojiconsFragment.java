package com.rockerhieu.emojicon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.List;

/**
 * The emoji panel: a grid of the emoji of one table (an EmojiconGridFragment), below it a tab for
 * each table and a backspace control. A tab shows the icon of its emotion directory from
 * bindData, or else the table's first emoji. The backspace goes to the activity's
 * OnEmojiconBackspaceClickedListener.
 */
public class EmojiconsFragment extends Fragment {
    /** View id of the frame that holds the grid (an id outside the range of resource ids). */
    private static final int GRID_FRAME_ID = 0x00e1e001;
    private static final String STATE_PAGE = "emojicons_page";

    /** Height of the tab bar, in dp. */
    private static final int TAB_BAR_DP = 40;

    private static final int TAB_SELECTED_COLOR = Color.LTGRAY;

    private ImageLoader imageLoader;
    /** Icon URLs of the emotion directories, in table order. */
    private List<String> iconPaths;
    private ImageView[] tabs;
    private int currentPage = 0;

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Gives the panel the icons of the emotion directories, shown on the tabs of the tables in
     * the same order.
     */
    public void bindData(ImageLoader imageLoader, List<String> paths) {
        this.imageLoader = imageLoader;
        this.iconPaths = paths;
        if (tabs != null) {
            showTabIcons();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(STATE_PAGE, 0);
        }
        List<List<Emojicon>> pages = FaceConversionUtil.getInstace().getEmojiPages(context);
        if (currentPage >= pages.size()) {
            currentPage = 0;
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout gridFrame = new FrameLayout(context);
        gridFrame.setId(GRID_FRAME_ID);
        root.addView(gridFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout tabBar = new LinearLayout(context);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                FileUtils.dip2px(TAB_BAR_DP, context)));
        int padding = FileUtils.dip2px(6, context);

        tabs = new ImageView[pages.size()];
        for (int i = 0; i < tabs.length; i++) {
            final int page = i;
            tabs[i] = new ImageView(context);
            tabs[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tabs[i].setPadding(padding, padding, padding, padding);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(page);
                }
            });
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }

        ImageView backspace = new ImageView(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backspace.setPadding(padding, padding, padding, padding);
        backspace.setContentDescription(getString(R.string.emojicon_backspace));
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) activity).onEmojiconBackspaceClicked(v);
                }
            }
        });
        tabBar.addView(backspace, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        showTabIcons();
        selectTab(currentPage);
        // After a restore the child manager already holds the grid shown before.
        if (tabs.length > 0 && getChildFragmentManager().findFragmentById(GRID_FRAME_ID) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(GRID_FRAME_ID, EmojiconGridFragment.newInstance(currentPage)).commit();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, currentPage);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabs = null;
    }

    private void showPage(int page) {
        if (page == currentPage) {
            return;
        }
        currentPage = page;
        selectTab(page);
        getChildFragmentManager().beginTransaction()
                .replace(GRID_FRAME_ID, EmojiconGridFragment.newInstance(page)).commit();
    }

    private void selectTab(int page) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(i == page ? TAB_SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    private void showTabIcons() {
        List<List<Emojicon>> pages = FaceConversionUtil.getInstace().getEmojiPages(getActivity());
        for (int i = 0; i < tabs.length; i++) {
            if (imageLoader != null && iconPaths != null && i < iconPaths.size()) {
                imageLoader.displayImage(iconPaths.get(i), tabs[i], FileUtils.getOptions_bottletypes(),
                        FileUtils.getImageLoadingListenerInstance());
            } else if (i < pages.size() && pages.get(i).size() > 0) {
                tabs[i].setImageResource(pages.get(i).get(0).getId());
            } else {
                tabs[i].setImageResource(R.drawable.orca_emoji_category_people);
            }
        }
    }
}
