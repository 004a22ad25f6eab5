/*
 * Lists the user's consume records page by page, grouped under month headers, with pull-to-refresh
 * and load-more on an XListView. Each load runs getDate on a new thread, which fetches up to
 * pagesize records around the anchor id in the given direction and posts a result code to the
 * handler. On success the handler turns the page into header and record rows and merges them into
 * newFinanceEntities, the list the adapter shows. It also keeps every fetched record in
 * newConsumeInfo, so a tapped row can open ActivityConsumeDetailed. refreshChangeData tells the
 * handler whether the page came from load-more, which appends, or from the first load or a
 * refresh, which prepends.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityConsumeRecord extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private final int BALANCE_LAYOUT = 1;
	/**
	 * Record type passed as the first argument of the finance request.
	 */
	private final int CONSUME_RECORD = 0;
	private TextView financeType;
	private ImageButton backButton = null;
	private ArrayList<ConsumeRecordInfo> consumeInfo = null;

	private Context context = null;
	private XListView listView;
	/**
	 * Anchor record id for the next request: 0 on the first load, then the first shown record's id
	 * on refresh or the last one's on load-more.
	 */
	private int id = 0;
	private int pagesize = 10;
	/**
	 * 1 on the first load and on load-more, 0 on refresh; passed through to the request unchanged.
	 */
	private int direction = 1;
	/**
	 * Set when a page comes back shorter than pagesize; load-more then stops without sending a
	 * request.
	 */
	private boolean isLastPageData = false;

	/**
	 * Every record fetched so far, used to find the full record behind a tapped row.
	 */
	private ArrayList<ConsumeRecordInfo> newConsumeInfo;
	/**
	 * Rows built from the latest page only; rebuilt on each success.
	 */
	private ArrayList<FinanceEntity> financeEntities;
	/**
	 * All rows on screen, and the adapter's data list.
	 */
	private ArrayList<FinanceEntity> newFinanceEntities;
	/**
	 * True while a load-more is running, false for the first load and for refresh.
	 */
	private boolean refreshChangeData = false;

	private AdapterConsumeRecord adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_record);
		context = this;
		MyApplication.getInstance().addActivity(this);
		consumeInfo = new ArrayList<ConsumeRecordInfo>();
		newConsumeInfo = new ArrayList<ConsumeRecordInfo>();
		financeEntities = new ArrayList<FinanceEntity>();
		newFinanceEntities = new ArrayList<FinanceEntity>();
		listView = (XListView) findViewById(R.id.recharge_record_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this, 1);

		backButton = (ImageButton) findViewById(R.id.recharge_record_back_btn);
		backButton.setOnClickListener(this);
		financeType = (TextView)findViewById(R.id.finance_type);
		financeType.setText("消费流水");
		new Thread() {
			public void run() {
				getDate();
			}
		}.start();
	}

	// GETFINANCEINFO_FAILED: request failed, GETFINANCEINFO_SUCCESS: records loaded,
	// PARSE_FINANCE_FAILED: parse failed, DO_NOT_FINANCEINFO: no records
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.GETFINANCEINFO_FAILED:
				onLoad();
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, T_Protocol.transErrorMsg(msg.arg1), Toast.LENGTH_SHORT).show();
				break;
			case mymessage.GETFINANCEINFO_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				financeEntities.clear();
				if (consumeInfo.size() != 0) {
					// Each page's records are appended so that a tap on any shown row can be
					// looked up by id.
					newConsumeInfo.addAll(consumeInfo);
				}
				// group records by month, inserting a month header whenever the month changes
				for (int i = 0; i < consumeInfo.size(); i++) {
					if ( i == 0) {
						// For a createdate shaped year-month-day, cutting at the last dash leaves
						// year-month, and the part after its first dash, such as "03", parses to 3
						// for the header "3月".
						String year_month =consumeInfo.get(i).createdate.substring(0,consumeInfo.get(i).createdate.lastIndexOf("-"));
    					String month = year_month.substring(year_month.indexOf("-") + 1, year_month.length());
						financeEntities.add(new FinanceEntity(true, Integer.parseInt(month)+"月", "", "", "", ""));
						financeEntities.add(new FinanceEntity(false, "", consumeInfo.get(i).id,consumeInfo.get(i).paymoney, consumeInfo.get(i).detail,
								consumeInfo.get(i).createdate));
					} else {
						// Each record is compared with the one before it, and a header is added
						// only when the year-month changes, so records need to arrive date-ordered
						// to get one header per month.
						String year_month =consumeInfo.get(i-1).createdate.substring(0,consumeInfo.get(i-1).createdate.lastIndexOf("-"));
						Log.e("month", year_month);
    					String Last_year_month =consumeInfo.get(i).createdate.substring(0,consumeInfo.get(i).createdate.lastIndexOf("-"));
    					if (year_month.equals(Last_year_month)) {
    						Last_year_month = Last_year_month.substring(Last_year_month.indexOf("-") + 1, Last_year_month.length());
    						financeEntities.add(new FinanceEntity(false, "", consumeInfo.get(i).id,
    								consumeInfo.get(i).paymoney, consumeInfo.get(i).detail, consumeInfo.get(i).createdate));
    					}else {
    						Last_year_month = Last_year_month.substring(Last_year_month.indexOf("-") + 1, Last_year_month.length());
    						financeEntities.add(new FinanceEntity(true, Integer.parseInt(Last_year_month)+"月", "", "", "", ""));
    						financeEntities.add(new FinanceEntity(false, "", consumeInfo.get(i).id,
    								consumeInfo.get(i).paymoney, consumeInfo.get(i).detail, consumeInfo.get(i).createdate));
						}
					}
				}
				// drop a leading month header that is already shown
				for (int j = 0; j < newFinanceEntities.size(); j++) {
					if (newFinanceEntities.get(j).isMonth) {
						// financeEntities.get(0) is the header of this page's first month, so this
						// matches when the page continues a month already on screen; it assumes
						// the page produced at least one row.
						if (financeEntities.get(0).date.equals(newFinanceEntities.get(j).date)) {
							financeEntities.remove(0);
						}
					}
				}
				// A refreshed (newer) batch goes in at the front of the displayed list, a loaded-more
				// one at the end.
				newFinanceEntities.addAll(refreshChangeData ? newFinanceEntities.size() : 0, financeEntities);
				// The first load and each refresh create a new adapter over the same
				// newFinanceEntities list. Load-more only notifies the existing adapter, which is
				// already set because load-more needs rows that only an earlier non-load-more
				// success can add.
				if (!refreshChangeData) {
					adapter = new AdapterConsumeRecord(context, newFinanceEntities);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				onLoad();
				// The listener is set again after each success and reads the shared lists at tap
				// time, so it sees the current rows.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) {
						// The row index is the position minus one, so position 1 maps to row 0;
						// header rows open nothing.
						if (!newFinanceEntities.get(arg2-1).isMonth) {
							for (int i = 0; i < newConsumeInfo.size(); i++) {
								Log.e("newConsumeInfo", "newConsumeInfo:"+(arg2-1));
								Log.e("newConsumeInfo", "newConsumeInfo financeEntities:"+financeEntities.size());
								// The detail screen takes a full ConsumeRecordInfo, so it is found
								// by matching the row's id in newConsumeInfo; the first match
								// opens it.
								if (newConsumeInfo.get(i).id.equals(newFinanceEntities.get(arg2-1).id)) {
									ConsumeRecordInfo mConsumeRecordInfo = newConsumeInfo.get(i);
									Intent intent = new Intent();
									intent.setClass(context, ActivityConsumeDetailed.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("CONSUMERECORDINFO", mConsumeRecordInfo);
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								}
							}
						}
					}
				});
				break;
			case mymessage.PARSE_FINANCE_FAILED:
				onLoad();
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
				break;
			case mymessage.DO_NOT_FINANCEINFO:
				onLoad();
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, "没有记录", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Blocking network call. onCreate, refresh and load-more run it on a worker thread.
	 */
	private void getDate() {
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		// Asks for up to pagesize records relative to the anchor id in the current direction. The
		// reply is handled as an "Err:" code, an empty JSON array or a record array.
		String ret = T_Protocol.ServiceGetFinanceInfo(CONSUME_RECORD,id, pagesize, "", "",direction);
		
		if (ret.startsWith("Err:")) {
			// For "Err:5" the text after the prefix is "5", which becomes arg1 for transErrorMsg.
			int errCode = Integer.parseInt(ret.substring("Err:".length(), ret.length()));
			Message msg = new Message();
			msg.what = mymessage.GETFINANCEINFO_FAILED;
			msg.arg1 = errCode;
			handler.sendMessage(msg);
		} else if (ret.equals("[]")) {
			// An empty page ends the list only during load-more.
			if (refreshChangeData) {
				isLastPageData = true;
			}
			handler.sendEmptyMessage(mymessage.DO_NOT_FINANCEINFO);
		} else {
			// consumeInfo is replaced on this worker thread and read by the handler after the
			// message is delivered.
			consumeInfo = T_RuntimeManager.financeConsumeParseJSONArray(ret);
			// A short page marks the end: with pagesize 10, a page of 7 records sets
			// isLastPageData, so the next load-more stops without a request. Every successful
			// parse recomputes the flag, refresh included.
			if (consumeInfo != null && consumeInfo.size() < pagesize) {
				isLastPageData = true;
			} else {
				isLastPageData = false;
			}
			if (consumeInfo != null) {
				handler.sendEmptyMessage(mymessage.GETFINANCEINFO_SUCCESS);
			} else {
				// The next refresh or load-more clears this list again.
				consumeInfo = new ArrayList<ConsumeRecordInfo>();
				handler.sendEmptyMessage(mymessage.PARSE_FINANCE_FAILED);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the progress dialog on every resume, including the return from the detail screen.
		T_RuntimeManager.loadProgressAlertDialog(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_record_back_btn:
			this.finish();
			break;
		}
	}

	private void onLoad() {
		// Both indicators are stopped because either a refresh or a load-more may be the one
		// running.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Refresh results go in front of the rows already shown.
		refreshChangeData = false;
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		// The anchor is the first record row, skipping the leading header. With no rows, id keeps
		// its earlier value, which is 0, since only rows ever set it.
		for (int i = 0; i < newFinanceEntities.size(); i++) {
			if (!newFinanceEntities.get(i).isMonth) {
				id = Integer.parseInt(newFinanceEntities.get(i).id);
				break;
			}
		}
		direction = 0;
		if(consumeInfo.size()>0){
			consumeInfo.clear();
		}
		new Thread() {
			public void run() {
				getDate();
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		refreshChangeData = true;
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		if (!isLastPageData && !newFinanceEntities.isEmpty()) {
			// The anchor is the last displayed row, always a record row (each header comes right
			// before a record). With no rows shown there is nothing to load after.
			id = Integer.parseInt(newFinanceEntities.get(newFinanceEntities.size() - 1).id);
			direction = 1;
			if(consumeInfo.size()>0){
				consumeInfo.clear();
			}
			new Thread() {
				public void run() {
					getDate();
				}
			}.start();
		}else {
			// Once the end is reached, or when nothing is shown, no request is sent; the
			// indicators and dialog are closed here and the footer shows the end text instead.
			onLoad();
			listView.mFootViewContentGone("没有更多数据");
			T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
			Toast.makeText(context, "已经到底了", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}

}
