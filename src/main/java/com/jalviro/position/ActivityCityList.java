/*
 * Shows the cities of one province and hands the chosen one back to the activity that started it.
 * The province name comes in the Intent and is matched against element 0 of each list in
 * T_RuntimeManager.country, and the remaining elements are the cities shown. Tapping a city, or
 * the already-selected city shown above the list, returns "province.city" under the extra
 * "cityname" with RESULT_OK and finishes; the back button finishes without setting a result. The
 * activity is added to MyApplication on create and removed on destroy, and the list is sized to
 * the total height of its rows.
 */
package com.jalviro.position;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.jalviro.bby.AdapterSelectPosition;
import com.jalviro.bby.MyApplication;
import com.jalviro.bby.R;
import com.jalviro.bby.T_RuntimeManager;

import java.util.ArrayList;

public class ActivityCityList extends Activity implements View.OnClickListener{
	private ListView listView;
	private AdapterSelectPosition adapter;
	private ArrayList<String> selectProvinceCitys;//选择的省份下所有的城市
	private ArrayList<String> newselectProvinceCitys;//选择的省份下所有的城市
	private String provincename;
	private Context context;
	private ImageButton backkButton;
	private TextView selectCityText;//显示已经选中的地点
	private TextView selectTitle;//“已选”字样
	private String selectedCity;
	private ScrollView scrollView;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_citylist);
		context=this;
		MyApplication.getInstance().addActivity(this);
		selectProvinceCitys=new ArrayList<String>();
		newselectProvinceCitys=new ArrayList<String>();
		Intent i=getIntent();
		// May be null; then the selected title and text are hidden below, so onClick cannot return
		// a null city.
		selectedCity=i.getStringExtra("CITYPOSITIONSELECTED");
		listView = (ListView) findViewById(R.id.listview_city);
		backkButton=(ImageButton)findViewById(R.id.select_next_back_btn);
		backkButton.setOnClickListener(this);
		scrollView=(ScrollView) findViewById(R.id.city_position_scroll);
		scrollView.smoothScrollTo(0, 20);
		selectCityText=(TextView)findViewById(R.id.selected_city_position);
		selectCityText.setOnClickListener(this);
		selectTitle=(TextView) findViewById(R.id.selected_title);
		selectCityText.setText(selectedCity);
		Log.e("selectedCity", "selectedCity"+selectedCity);
		if(selectedCity==null) {
			selectTitle.setVisibility(View.GONE);
			selectCityText.setVisibility(View.GONE);
		}
		
		// A null province name makes equals throw in the loop below; a name that matches no entry
		// leaves selectProvinceCitys empty, so the list shows no rows.
		provincename=i.getStringExtra("provincename");
		
		for(int m=0;m<T_RuntimeManager.country.size();m++) {
			if(provincename.equals(T_RuntimeManager.country.get(m).get(0))) {
				// Takes the list from country by reference; the loop below copies its cities into
				// a separate list for the adapter.
				selectProvinceCitys=T_RuntimeManager.country.get(m);
				break;
			}
		}
		
		// Starts at 1 to drop the province name: for ["Hubei","Wuhan","Yichang"] the adapter gets
		// ["Wuhan","Yichang"], and tapping position 1 returns "Hubei.Yichang".
		for(int k=1;k<selectProvinceCitys.size();k++) {
			newselectProvinceCitys.add(selectProvinceCitys.get(k));
		}
		adapter=new AdapterSelectPosition(context, newselectProvinceCitys,selectedCity);
		listView.setAdapter(adapter);
		// Must follow setAdapter, since the height is computed from the adapter's rows.
		setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				returnResult(provincename+"."+newselectProvinceCitys.get(position));
				
			}
			
		});
		
		
	}
	
	/**
	 * setResult has to run before finish so the result reaches the caller.
	 */
	void returnResult(String sdata) {
		Intent result = new Intent();
		result.putExtra("cityname", sdata);
		this.setResult(RESULT_OK, result);
		this.finish();		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    case R.id.select_next_back_btn:
	    	finish();
	      break;
	    case R.id.selected_city_position:
	      returnResult(provincename+"."+selectedCity);
	      break;
	
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate.
		MyApplication.getInstance().removePointActivity(this);
	}
	
	 public void setListViewHeightBasedOnChildren(ListView listView) {    
	        // 获取ListView对应的Adapter   
	        ListAdapter listAdapter = listView.getAdapter();     
	        if (listAdapter == null) {    
	            return;    
	        }   
	        int totalHeight = 0;   
	        int len=listAdapter.getCount();
	        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	            View listItem = listAdapter.getView(i, null, listView);    
	            // measure(0, 0) passes UNSPECIFIED for width and height, so each row reports its
	            // natural size.
	            listItem.measure(0, 0);  // 计算子项View 的宽高   
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度    
	        }   
	       
	        ViewGroup.LayoutParams params = listView.getLayoutParams();       
	        // Row heights plus one divider between each pair: three rows of 100 px with a 2 px
	        // divider give 300 + 2*2 = 304. With no rows the count term is -1, giving minus one
	        // divider height.
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        Log.e("height",String.valueOf(params.height));
	        listView.setLayoutParams(params);   
	    }  
	
	
	

	
}
