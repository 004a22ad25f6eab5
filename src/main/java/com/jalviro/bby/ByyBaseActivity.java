/*
 * Base activity that records the subclass's simple name as Tag and the activity as mContext, then
 * has T_RuntimeManager check its global data on every create. Each resume writes reconnect = 1
 * into the shared BBY_GLOBAL_INFO preferences.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class ByyBaseActivity  extends Activity {

	protected String Tag;
	protected Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tag = getClass().getSimpleName();
		mContext = this;
		T_RuntimeManager.checkGlobalData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MODE_MULTI_PROCESS lets another process reading this file see the flag, and commit
		// writes it synchronously before onResume returns.
		SharedPreferences mSharedPreferences = MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor mEditor = mSharedPreferences.edit();
		mEditor.putInt("reconnect", 1);
		mEditor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
