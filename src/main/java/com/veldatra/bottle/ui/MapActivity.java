/*
 * An activity that only calls the base onCreate and adds no layout or behaviour.
 */
package com.veldatra.bottle.ui;

import android.os.Bundle;

import com.veldatra.bottle.BasicActivity;

public class MapActivity extends BasicActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
