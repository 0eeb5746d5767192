/*
 * Shows one page of a four-page introduction, chosen by the integer "logo" argument: pages 1 to 4
 * each set their own picture and caption image, and any other value shows the plain logo. The
 * caption uses the Chinese image when AppContext.language is 1 and the English one otherwise. Only
 * page 4 reveals the finish button, which opens SetAvatarAndNameActivity; without arguments the
 * layout stays as inflated.
 */
package com.veldatra.bottle.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.SetAvatarAndNameActivity;
import com.veldatra.bottle.util.AppContext;

public class RegisterFragment extends Fragment {

	/**
	 * Page number read from the arguments; it stays 0 when none are given.
	 */
	int currentItem;

	public RegisterFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragment, null);
		ImageView logo = (ImageView) view.findViewById(R.id.logo);
		ImageView logoTips = (ImageView) view.findViewById(R.id.logo_tips);
		ImageButton button = (ImageButton) view.findViewById(R.id.register_finish);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// getInt returns 0 for a missing "logo" key, which falls to the default branch.
			currentItem = bundle.getInt("logo");
			switch (currentItem) {
			case 1:
				logo.setImageResource(R.drawable.splash_slide_1);
				if (AppContext.language == 1) {// 中文
					logoTips.setImageResource(R.drawable.text_01_cn);
				} else
					logoTips.setImageResource(R.drawable.text_01_en);
				break;
			case 2:
				logo.setImageResource(R.drawable.splash_slide_2);
				if (AppContext.language == 1) {// 中文
					logoTips.setImageResource(R.drawable.text_02_cn);
				} else
					logoTips.setImageResource(R.drawable.text_02_en);
				break;
			case 3:
				logo.setImageResource(R.drawable.splash_slide_3);
				if (AppContext.language == 1) {// 中文
					logoTips.setImageResource(R.drawable.text_03_cn);
				} else
					logoTips.setImageResource(R.drawable.text_03_en);
				break;
			case 4:
				logo.setImageResource(R.drawable.splash_slide_4);
				if (AppContext.language == 1) {// 中文
					logoTips.setImageResource(R.drawable.text_04_cn);
				} else
					logoTips.setImageResource(R.drawable.text_04_en);
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								SetAvatarAndNameActivity.class);
						// The current activity stays on the back stack, since nothing here
						// finishes it.
						getActivity().startActivity(intent);
					}
				});
				break;
			default:
				logo.setImageResource(R.drawable.logo_new);
				break;
			}
		}
		return view;
	}

}
