/*
 * Loads emoji text from six bundled asset files and supplies shared settings for the Universal
 * Image Loader library. getEmojiFile reads each asset line by line into its own list and returns
 * the lists in asset order, or null if any read fails. dip2px converts density-independent values
 * to pixels. The display options and the loading listener are both built on first request and then
 * reused; the listener fades an image in only the first time its URI finishes loading.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FileUtils {
    /**
     * Returns one list per asset, emoji_1 through emoji_6 in that order, each holding that asset's
     * lines without line terminators; an empty asset yields an empty inner list.
     */
    public static List<List<String>> getEmojiFile(Context context) {
        List<List<String>> alllist = null;
        BufferedReader bf = null;
        try {
            List<String> list = null;
            alllist = new ArrayList<List<String>>();
            list = new ArrayList<String>();
            String str = null;
            InputStream is = context.getResources().getAssets().open("emoji_1");

            // Assets are decoded as UTF-8 so multi-byte emoji characters are read intact.
            bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while ((str = bf.readLine()) != null) {
                list.add(str);
            }
            // The finally block only sees the reader currently held in bf, so each reader is
            // closed here before bf is reassigned to the next asset.
            bf.close();
            alllist.add(list);

            list = new ArrayList<String>();
            is = context.getResources().getAssets().open("emoji_2");

            bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while ((str = bf.readLine()) != null) {
                list.add(str);
            }
            bf.close();

            alllist.add(list);


            list = new ArrayList<String>();

            is = context.getResources().getAssets().open("emoji_3");

            bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while ((str = bf.readLine()) != null) {
                list.add(str);
            }
            bf.close();
            alllist.add(list);

            list = new ArrayList<String>();
            is = context.getResources().getAssets().open("emoji_4");

            bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while ((str = bf.readLine()) != null) {
                list.add(str);
            }
            bf.close();
            alllist.add(list);

            list = new ArrayList<String>();
            is = context.getResources().getAssets().open("emoji_5");

            bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while ((str = bf.readLine()) != null) {
                list.add(str);
            }
            bf.close();
            alllist.add(list);

            list = new ArrayList<String>();
            is = context.getResources().getAssets().open("emoji_6");

            bf = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            while ((str = bf.readLine()) != null) {
                list.add(str);
            }
            bf.close();
            alllist.add(list);
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException discards the lists already read, so callers get null rather than a
            // partial result and must check for it.
            alllist = null;
        } finally {
            // Closes the reader that was open when a read failed; after success bf is already
            // closed, and closing a BufferedReader a second time has no effect.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return alllist;
    }

    public static int dip2px(int value, Context context) {
        float s = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. value 5 at density 1.5
        // gives 7.5 + 0.5 = 8.0, so 8.
        return (int) (value * s + 0.5);
    }


    static DisplayImageOptions options_bottletypes = null;
    public static DisplayImageOptions getOptions_bottletypes() {
        if (options_bottletypes == null) {
            // One people-category drawable is shown while loading, for an empty URI and on
            // failure; images are cached in memory and on disk, and a corner radius of 0 draws
            // them unrounded.
            options_bottletypes = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.orca_emoji_category_people)
                    .showImageForEmptyUri(R.drawable.orca_emoji_category_people)
                    .showImageOnFail(R.drawable.orca_emoji_category_people)
                    .cacheInMemory()
                    .cacheOnDisc()
                    .displayer(new RoundedBitmapDisplayer(0)).build();
        }
        return options_bottletypes;
    }

    private static ImageLoadingListener animateFirstListener = null;
    /**
     * Handing out one shared listener keeps a single record of which URIs have been shown.
     */
    public static ImageLoadingListener getImageLoadingListenerInstance() {
        if (animateFirstListener == null) {
            animateFirstListener = new AnimateFirstDisplayListener();
        }
        return animateFirstListener;
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record is shared by every instance; URIs are never removed, so the list
         * grows with each distinct URI loaded.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The view is cast without a check, so this listener must only be attached to
                // ImageView targets.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // On first completion for a URI the view fades in over 500 ms and the URI is
                    // recorded, so later loads of it skip the animation.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                else imageView.setImageBitmap(loadedImage);
            }
        }
    }
}
