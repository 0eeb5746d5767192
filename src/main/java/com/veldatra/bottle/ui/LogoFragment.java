/*
 * Builds one page of a swipeable intro by inflating a single image and choosing its picture from
 * the int argument logo.
 */
package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldatra.bottle.R;

import java.util.Locale;

/**
 * 引导
 */
public final class LogoFragment extends Fragment {
	int currentItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.logo_fragment, null);

		ImageView logo = (ImageView) view.findViewById(R.id.logo);

		// Without arguments the image keeps whatever the layout sets. Page 0 picks a logo by
		// country (CN, TW, otherwise a default), pages 1 to 4 pick the matching slide, and any
		// other value falls back to the default logo.
		Bundle bundle = getArguments();
		if (bundle != null) {

			currentItem = bundle.getInt("logo");
			switch (currentItem) {
			case 0:
				Locale l = getResources().getConfiguration().locale;
				String country = l.getCountry();
				if (country.equals("CN")) {
					logo.setImageResource(R.drawable.logo_new_ch);
				}else if(country.equals("TW")){
					logo.setImageResource(R.drawable.logo_new_tw);
				}else {
					logo.setImageResource(R.drawable.logo_new);
				}
				break;
			case 1:
				logo.setImageResource(R.drawable.splash_slide_1);
				break;
			case 2:
				logo.setImageResource(R.drawable.splash_slide_2);
				break;
			case 3:
				logo.setImageResource(R.drawable.splash_slide_3);
				break;
			case 4:
				logo.setImageResource(R.drawable.splash_slide_4);
				break;
			default:
				logo.setImageResource(R.drawable.logo_new);
				break;
			}

		}
		return view;
	}
}
