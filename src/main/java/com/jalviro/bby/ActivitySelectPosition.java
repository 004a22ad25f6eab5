/*
 * Lets the user pick a position, written as "province" or "province.city", and returns it to the
 * caller as the "cityname" extra with RESULT_OK. onCreate loads province names from
 * T_RuntimeManager.country after domParseXml and shows them in a list sized to show every row
 * inside a scroll view. It also starts a background thread in which LocationTools.doWork waits for
 * a location fix, reverse-geocodes it and posts the text to handler. Tapping a province or the
 * current selection opens ActivityCityList for a result; tapping the GPS text returns it once
 * GPSFinished is set. onActivityResult passes any returned city to returnResult, which finishes
 * this screen.
 */
package com.jalviro.bby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalviro.position.ActivityCityList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ActivitySelectPosition extends Activity implements View.OnClickListener {
	private ImageButton leftBackButton;
	private TextView GPSPosition;
	private ListView listView;
	private TextView selectedPosition;
	private ScrollView scrollView;

	/**
	 * Holds the first element of each country entry, so list position i maps to
	 * T_RuntimeManager.country.get(i).
	 */
	private ArrayList<String> chinaProvinces;
	private Context mcontext;
	private AdapterSelectPosition adapter;
	private String strCity;
	private String strPro;
	/**
	 * Set only by handler after the geocoding thread reports; until then a tap on the GPS text
	 * does nothing.
	 */
	private boolean GPSFinished = false;

	private String positionExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_position);
		mcontext = this;
		MyApplication.getInstance().addActivity(this);// 存在堆栈中
		
		chinaProvinces = new ArrayList<String>();
		// Parse exceptions are printed and swallowed, and the loop below then reads whatever
		// country already holds.
		try {
			T_RuntimeManager.domParseXml(mcontext);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < T_RuntimeManager.country.size(); i++)
			chinaProvinces.add(T_RuntimeManager.country.get(i).get(0));

		positionExtra = this.getIntent().getStringExtra("SELECTEDPOSITION");
		// Splits at the first dot: "Hubei.Wuhan" gives strPro "Hubei" and strCity "Wuhan",
		// skipping the dot through strPro.length() + 1; "Hubei" alone leaves strCity null.
		if (T_RuntimeManager.userInfo.address != null) {
			if (!positionExtra.contains(".")) {
				strPro = positionExtra;
			} else {
				strPro = positionExtra.substring(0, positionExtra.indexOf("."));
				strCity = positionExtra.substring(strPro.length() + 1,
						positionExtra.length());
			}
		}

		leftBackButton = (ImageButton) this.findViewById(R.id.select_position_back_btn);
		leftBackButton.setOnClickListener(this);
		GPSPosition = (TextView) this.findViewById(R.id.gps_position);
		GPSPosition.setOnClickListener(this);

		selectedPosition = (TextView) this.findViewById(R.id.selected_position);
		selectedPosition.setText(strPro);
		selectedPosition.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.position_list);
		scrollView = (ScrollView) this.findViewById(R.id.position_scroll);
		scrollView.smoothScrollTo(0, 20);
		adapter = new AdapterSelectPosition(mcontext, chinaProvinces,
				strPro);
		listView.setAdapter(adapter);
		// Must run after setAdapter, because it reads the adapter to measure every row.
		setListViewHeightBasedOnChildren(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(mcontext, ActivityCityList.class);
				i.putExtra("provincename", chinaProvinces.get(position));
				// Both launches use request code 1, and onActivityResult handles every result the
				// same way.
				startActivityForResult(i, 1);
				int currentapiVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
			}
		});

		new Thread() {
			@Override
			public void run() {
			 // Nothing is posted to this thread's looper: it quits once the result is posted, so
			 // loop() returns and the thread ends.
			 Looper.prepare();
			
				// doWork blocks, sleeping a second at a time, until a fix exists, so it has to run
				// off the main thread.
				LocationTools locationTools = new LocationTools();
				String ret = locationTools.doWork(ActivitySelectPosition.this);
				Message msg = Message.obtain();
				msg.what = mymessage.GET_POSITION;
				msg.obj = ret;
				// handler was created on the main thread, so GET_POSITION and its view update run
				// there.
				handler.sendMessage(msg);
			
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}.start();

	}

	/**
	 * Makes the list tall enough to show every row without scrolling, e.g. 3 rows of 50 px with 2
	 * px dividers give 150 + 2 × 2 = 154 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		Log.e("height", params.height + "");
		listView.setLayoutParams(params);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.GET_POSITION:
				GPSPosition.setText((String) msg.obj);
				GPSFinished = true;
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_position_back_btn:
			finish();
			break;
		case R.id.gps_position:
			if (GPSFinished) {
				returnResult(GPSPosition.getText().toString());
				finish();
			}
			break;
		case R.id.selected_position:
			Log.e("str", strCity + "," + strPro);
			// Opens the city list for the current province and passes the current city, when one
			// was parsed, under "CITYPOSITIONSELECTED".
			if (T_RuntimeManager.userInfo.address != null) {
				Intent i = new Intent(mcontext, ActivityCityList.class);
				if (strCity != null)
					i.putExtra("CITYPOSITIONSELECTED", strCity);
				i.putExtra("provincename", strPro);
				startActivityForResult(i, 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int resultCode, int re, Intent data) {
		// When the city list returns no intent, nothing is returned and this screen stays open.
		if (data != null) {
			String cityname = data.getStringExtra("cityname");
			returnResult(cityname);
		}
	}

	/**
	 * sdata is either the geocoded "adminArea.locality" text or whatever ActivityCityList put in
	 * "cityname"; setResult must come before finish for the caller to receive it.
	 */
	void returnResult(String sdata) {
		Intent result = new Intent();
		result.putExtra("cityname", sdata);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}

	/**
	 * provider is written by doWork from getBestProvider; doWork uses its own local
	 * locationManager rather than this field.
	 */
	String provider;
	LocationManager locationManager;

	class LocationTools {

		/**
		 * Volatile because the listener writes it on the main looper while the worker thread's
		 * loop reads it.
		 */
		private volatile Location location;

		public LocationManager getLocationManager(Context context) { // 获取地理位置管理器
			return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		public String getAddress(Context context) {
			if (!getLocationManager(context).isProviderEnabled(
					android.location.LocationManager.GPS_PROVIDER)) {
				Settings.Secure.setLocationProviderEnabled(
						context.getContentResolver(),
						android.location.LocationManager.GPS_PROVIDER, false);
			}
			return doWork(context);
		}

		private String doWork(Context context) {
			String addres = "";
			LocationManager locationManager = getLocationManager(context);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
			// Asks for an enabled provider matching fine accuracy, low power and no cost, and
			// listens to that provider, while the polling loop below reads the network provider's
			// cached fix.
			provider = locationManager.getBestProvider(criteria, true);

			LocationListener locationListener = new LocationListener() {

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {

				}

				@Override
				public void onProviderEnabled(String provider) {

				}

				@Override
				public void onProviderDisabled(String provider) {

				}

				@Override
				public void onLocationChanged(Location location) {
					LocationTools.this.location = location;
				}

			};
			// The listener overwrites location at most every 1000 ms or 10 m. It is registered
			// before the wait, on the main looper (this thread's own looper does not run while
			// doWork waits), so a new fix ends the wait too. It is removed before returning.
			locationManager.requestLocationUpdates(provider, 1000, 10,
					locationListener, Looper.getMainLooper());

			// Waits a second at a time until the network provider has a cached fix or the
			// listener has a new one.
			while (location == null) {
				Location cached = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (cached != null) {
					location = cached;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// Reverse-geocodes to at most one address in the device's default locale.
			Geocoder geo = new Geocoder(context, Locale.getDefault());
			List<Address> address;
			try {
				address = geo.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				// With no address or an IOException addres stays "", the GPS text shows empty, and
				// once GPSFinished is set that empty text can still be returned.
				if (address.size() > 0) {
					Log.e("get_gps_address", address.toString());
					// Joins admin area and locality with a dot, the same "province.city" form that
					// onCreate splits.
					addres = address.get(0).getAdminArea() + "."
							+ address.get(0).getLocality();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
			Log.e("get_gps_position", "纬度:" + location.getLatitude() + ",经度:"
					+ location.getLongitude());

			// The listener is removed only after a fix was found, because the loop above runs
			// until then.
			locationManager.removeUpdates(locationListener);

			return addres;
		}
	}
}
