// Stand-in for the Aviary editor's tool host (com.aviary.android.feather.FilterManager), a discontinued SDK not
// served by Maven Central. Plain stand-in: it keeps the picture it is given and hands out the two services asked
// for (LocalDataService, ThreadPoolService); it has no tools, so activating an effect opens nothing, the picture
// is never changed, and back is never taken by a tool.
package com.aviary.android.feather;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.ViewGroup;

import com.aviary.android.feather.library.content.EffectEntry;
import com.aviary.android.feather.library.services.LocalDataService;
import com.aviary.android.feather.library.services.ThreadPoolService;
import com.aviary.android.feather.widget.BottombarViewFlipper;
import com.aviary.android.feather.widget.ToolbarView;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class FilterManager {

	/** What the screen hosting the editor offers it. */
	public interface FeatherContext {
		ImageViewTouchBase getMainImage();

		BottombarViewFlipper getBottomBar();

		ToolbarView getToolbar();

		ViewGroup getOptionsPanelContainer();

		ViewGroup getDrawingImageContainer();

		void showToolProgress();

		void hideToolProgress();

		void showModalProgress();

		void hideModalProgress();
	}

	private final FeatherContext context;
	private final Handler handler;
	private final String apiKey;
	private final LocalDataService localDataService = new LocalDataService();
	private final ThreadPoolService threadPoolService = new ThreadPoolService();
	private Bitmap bitmap;
	private boolean enabled = false;

	public FilterManager(FeatherContext context, Handler handler, String apiKey) {
		this.context = context;
		this.handler = handler;
		this.apiKey = apiKey;
	}

	/** The service of that class, or null for a service the stand-in does not have. */
	public <T> T getService(Class<T> serviceClass) {
		if (serviceClass == LocalDataService.class) {
			return serviceClass.cast(localDataService);
		}
		if (serviceClass == ThreadPoolService.class) {
			return serviceClass.cast(threadPoolService);
		}
		return null;
	}

	public void onActivate(Bitmap bitmap, int[] originalSize) {
		this.bitmap = bitmap;
		enabled = true;
	}

	public void onReplaceImage(Bitmap bitmap, int[] originalSize) {
		this.bitmap = bitmap;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void activateEffect(EffectEntry entry) {
	}

	public boolean getBitmapIsChanged() {
		return false;
	}

	public boolean onBackPressed() {
		return false;
	}
}
