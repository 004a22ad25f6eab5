/*
 * Shows the user's recharge records as a paged list grouped under month header rows. Initial load,
 * pull-to-refresh and load-more each set a paging cursor (id, direction) and call getDate on a new
 * thread. getDate sends the result to handler on the UI thread. The handler turns the latest page
 * in recordInfo into header and record rows, then appends them to newFinanceEntities, which backs
 * the adapter. recordInfo and the cursor fields are written by the worker thread and read on the
 * UI thread, so each fetch relies on the previous one having been handled first.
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
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityRechargeRecord extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private Context context;

	private XListView listView;

	private ImageButton backButton;

	/**
	 * recordInfo holds only the latest page parsed by getDate; newRecordInfo accumulates every
	 * page so a tapped row can be matched to its full record by id.
	 */
	private ArrayList<RechargeRecordInfo> recordInfo;
	/**
	 * financeEntities holds the display rows built from the latest page; newFinanceEntities
	 * accumulates all rows and is the list the adapter shows.
	 */
	private ArrayList<FinanceEntity> financeEntities;
	private ArrayList<FinanceEntity> newFinanceEntities;
	private ArrayList<RechargeRecordInfo> newRecordInfo;

	private final int BALANCE_LAYOUT = 1;
	private final int RECHARGE_RECORD = 1;
	/**
	 * id and direction form the cursor passed to the service; the first load uses id 0 with
	 * direction 1.
	 */
	private int id = 0;
	private int pagesize = 10;
	private int direction = 1;
	/**
	 * Set when a page returns fewer than pagesize records, for example 7 against 10; onLoadMore
	 * then stops requesting and shows the end-of-list footer.
	 */
	private boolean isLastPageData = false;
	/**
	 * True while a load-more is in flight: the handler then notifies the existing adapter instead
	 * of creating one, and an empty reply marks the last page.
	 */
	private boolean refreshChangeData = false;

	private AdapterRechargeRecord adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_record);
		context = this;
		MyApplication.getInstance().addActivity(this);

		recordInfo = new ArrayList<RechargeRecordInfo>();
		newRecordInfo = new ArrayList<RechargeRecordInfo>();
		financeEntities = new ArrayList<FinanceEntity>();
		newFinanceEntities = new ArrayList<FinanceEntity>();

		listView = (XListView) findViewById(R.id.recharge_record_list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this, RECHARGE_RECORD);

		backButton = (ImageButton) findViewById(R.id.recharge_record_back_btn);
		backButton.setOnClickListener(this);

		new Thread() {
			public void run() {
				getDate();
			}
		}.start();

	}

	/**
	 * Runs on a worker thread and reports back only through handler messages, so no view is
	 * touched here.
	 */
	private void getDate() {
		// show the progress dialog
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		String ret = T_Protocol.ServiceGetFinanceInfo(1, id, pagesize, "", "", direction);
		if (ret.startsWith("Err:")) {
			// An error reply is "Err:" followed by a numeric code, e.g. "Err:12" gives 12, which
			// travels in arg1 for transErrorMsg.
			int errCode = Integer.parseInt(ret.substring("Err:".length(), ret.length()));
			Message msg = new Message();
			msg.what = mymessage.GETFINANCEINFO_FAILED;
			msg.arg1 = errCode;
			handler.sendMessage(msg);
		} else if (!ret.equals("[]")) {
			recordInfo = T_RuntimeManager.financeParseJSONArray(ret);
			if (recordInfo != null && recordInfo.size() < pagesize) {
				isLastPageData = true;
			} else {
				isLastPageData = false;
			}
			if (recordInfo != null) {
				handler.sendEmptyMessage(mymessage.GETFINANCEINFO_SUCCESS);
			} else {
				// The next refresh or load-more clears this list again.
				recordInfo = new ArrayList<RechargeRecordInfo>();
				handler.sendEmptyMessage(mymessage.PARSE_FINANCE_FAILED);
			}
		} else {
			if (refreshChangeData == true) {
				isLastPageData = true;
			}
			handler.sendEmptyMessage(mymessage.DO_NOT_FINANCEINFO);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		T_RuntimeManager.loadProgressAlertDialog(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_record_back_btn:
			ActivityRechargeRecord.this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取远程数据停止刷新与加载更多
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Uses the id of the first non-header row as the cursor with direction 0. Only the
		// latest-page lists are cleared; the accumulated lists keep their rows.
		refreshChangeData = false;
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		for (int i = 0; i < newFinanceEntities.size(); i++) {
			if (newFinanceEntities.get(i).isMonth == false) {
				id = Integer.parseInt(newFinanceEntities.get(i).id);
				break;
			}
		}
		direction = 0;
		if (financeEntities.size() > 0)
			financeEntities.clear();
		if (recordInfo.size() > 0)
			recordInfo.clear();
		new Thread() {
			public void run() {
				getDate();
			}
		}.start();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		refreshChangeData = true;
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		Log.e("onLoadMore", "onLoadMore:" + isLastPageData);
		if (isLastPageData == false && newFinanceEntities.size() > 0) {
			// Uses the id of the last accumulated row as the cursor, with direction 1, to fetch
			// the page after it.
			id = Integer.parseInt(newFinanceEntities.get(newFinanceEntities.size() - 1).id);
			Log.e("ssssssssssss", "id:" + id);
			direction = 1;
			if (financeEntities.size() > 0)
				financeEntities.clear();
			if (recordInfo.size() > 0)
				recordInfo.clear();
			new Thread() {
				public void run() {
					getDate();
				}
			}.start();
		} else {
			// When the last page has been reached or nothing is loaded yet, the spinners and
			// dialog are closed here without a request.
			onLoad();
			listView.mFootViewContentGone("没有更多数据");
			// hide the progress dialog
			T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
			Toast.makeText(context, "已经到底了", Toast.LENGTH_LONG).show();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.GETFINANCEINFO_SUCCESS: // query succeeded
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				// Every fetched record is kept in newRecordInfo, including records whose rows are
				// later dropped, so item clicks can still find them.
				if (recordInfo.size() != 0) {
					newRecordInfo.addAll(recordInfo);
				}
				for (int i = 0; i < recordInfo.size(); i++) {
					if (i == 0) {
						Log.e("paydate-------", recordInfo.get(i).paydate);
						// A paydate of the form year-month-day is cut at its last '-', leaving
						// year-month. The text after its first '-' is parsed as an int, so "03"
						// becomes 3 and labels the header.
						String year_month = recordInfo.get(i).paydate.substring(0, recordInfo.get(i).paydate.lastIndexOf("-"));
						String month = year_month.substring(year_month.indexOf("-") + 1, year_month.length());
						financeEntities.add(new FinanceEntity(true, Integer.parseInt(month) + "月", "", "", "", ""));
						financeEntities.add(new FinanceEntity(false, "", recordInfo.get(i).id, recordInfo.get(i).paymoney, recordInfo.get(i).bankname, recordInfo.get(i).paydate));
					} else {
						// Compares each record's year-month with the previous record's, and
						// inserts a new month header before it only when they differ.
						String year_month = recordInfo.get(i - 1).paydate.substring(0, recordInfo.get(i - 1).paydate.lastIndexOf("-"));
						Log.e("month", year_month);
						String Last_year_month = recordInfo.get(i).paydate.substring(0, recordInfo.get(i).paydate.lastIndexOf("-"));
						if (year_month.equals(Last_year_month)) {
							String month = Last_year_month.substring(Last_year_month.indexOf("-") + 1, Last_year_month.length());
							financeEntities.add(new FinanceEntity(false, "", recordInfo.get(i).id, recordInfo.get(i).paymoney, recordInfo.get(i).bankname, recordInfo.get(i).paydate));
						} else {
							String month = Last_year_month.substring(Last_year_month.indexOf("-") + 1, Last_year_month.length());
							financeEntities.add(new FinanceEntity(true, Integer.parseInt(month) + "月", "", "", "", ""));
							financeEntities.add(new FinanceEntity(false, "", recordInfo.get(i).id, recordInfo.get(i).paymoney, recordInfo.get(i).bankname, recordInfo.get(i).paydate));
						}
					}
				}
				// Drops the new page's first row when its date equals that of an existing header
				// row, so a month that spans two pages keeps a single header.
				for (int i = 0; i < newFinanceEntities.size(); i++) {
					if (newFinanceEntities.get(i).isMonth == true) {
						if (financeEntities.get(0).date.equals(newFinanceEntities.get(i).date)) {
							financeEntities.remove(0);
						}
					}
				}
				for (int i = 0; i < financeEntities.size(); i++) {
					newFinanceEntities.add(financeEntities.get(i));
				}
				// On the first load and on refresh, a new adapter is bound to the accumulated
				// list; on load-more, the existing adapter is notified.
				if (refreshChangeData == false) {
					adapter = new AdapterRechargeRecord(context, newFinanceEntities);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				onLoad();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						// The click position is reduced by one before it indexes
						// newFinanceEntities, so position 1 maps to entry 0; header rows open
						// nothing.
						if (newFinanceEntities.get(arg2 - 1).isMonth == false) {
							for (int i = 0; i < newRecordInfo.size(); i++) {
								if (newRecordInfo.get(i).id.equals(newFinanceEntities.get(arg2 - 1).id)) {
									RechargeRecordInfo info = newRecordInfo.get(i);
									Intent intent = new Intent();
									intent.setClass(context, ActivityRechargeDetailed.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("RECHARGECORDINFO", info);
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								}
							}
						}
					}

				});
				break;
			case mymessage.GETFINANCEINFO_FAILED: // query failed
				onLoad();
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, T_Protocol.transErrorMsg(msg.arg1), Toast.LENGTH_SHORT).show();
				break;
			case mymessage.PARSE_FINANCE_FAILED: // JSON parse failed
				onLoad();
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
				break;
			case mymessage.DO_NOT_FINANCEINFO: // no records
				onLoad();
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, "没有记录", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}
}
