/*
 * Shows the user's collected shops in a pull-to-refresh list. The list is loaded page by page from
 * the server. Category buttons and a spinner narrow the list, and a long press removes a shop from
 * the collection. onCreate starts two background requests: one fetches the category titles and ids
 * that label the buttons and fill the spinner, and one checks the account's approval state, whose
 * result decides whether initNoteList runs at all. Each list load is a PullFromStartTask that
 * posts its page through the Handler to handleMessage on the main thread, where loadData merges it
 * into list and the adapter. Fields such as state, errorInfo, pageNum, classify and returnLength
 * are shared between the tasks' background threads and the UI callbacks.
 */
package com.torbenor.hsh.moreOper.mycollect;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.HuiLife.OneShopJCHAct;
import com.torbenor.hsh.MenuTabFramworkAct;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.CollectShopListAdapter;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.ShopJinCaiHuiListInfo;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own refresh, item-click, handler-callback and last-item listener, so pull
 * gestures, row taps, posted pages and scrolling to the end all arrive in the methods below on the
 * main thread.
 */
public class ShopCollectionAct extends BaseUIActivity implements OnRefreshListener<ListView>, OnItemClickListener,
        Handler.Callback, OnLastItemVisibleListener {

    /**
     * ib_menu01 selects all shops with classify 0, and ib_menu02 to ib_menu04 take their titles
     * from the classify response; the button whose text is set to #FF7F00 marks the chosen
     * category.
     */
    private Button ib_menu01, ib_menu02, ib_menu03, ib_menu04;
    /**
     * Lists the extra categories from the menu04 array; picking any entry but the first selects
     * its id and reloads.
     */
    private Spinner ib_menu05;
    private ImageButton ib_huiShengHuo, ib_industryNews, ib_policy, ib_More;
    private TextView tv_huiShengHuo, tv_industryNews, tv_policy, tv_More;

    private ProgressBar pb_Progress;
    private PullToRefreshListView lvRecords;
    private RelativeLayout rl_visibility, rl_visibility1;

    private CollectShopListAdapter adapter;
    private Handler handler;
    private JSONArray getShopJinCaiHuiJSONArray, getShopMoreClassifyJSONArray;;
    private Long time1, time2;
    private int quite = 0;
    /**
     * The list load in progress, or null. pullFromEnd skips while it is set, and cancelling it
     * makes loadData drop its page.
     */
    private PullFromStartTask pullFromStartTask = null;
    /**
     * Holds the rows of every page since the last reset to page 0; onItemClick and the delete path
     * index into it with a one-row offset.
     */
    private List<ShopJinCaiHuiListInfo> list = new ArrayList<ShopJinCaiHuiListInfo>();

    /**
     * Bundle key of each page that PullFromStartTask posts; loadData takes it as the signal to
     * merge the page into list.
     */
    private final String newLogBundleKey = "newLogs";

    private final String addLogBundleKey = "addLogs";

    /**
     * Last server state code, written by whichever background task parsed a response last; 100 is
     * treated as success, and 999 is set on any exception.
     */
    private int state = 0;

    private String errorInfo = "数据返回失败,请检查";

    /**
     * Zero-based page sent as PageNum. It is reset to 0 on each load from the start and raised by
     * one each time the end of the list is reached while no load runs.
     */
    private int pageNum = 0;

    /**
     * Row count of the last page that came back with state 100; loadData shows the no-information
     * toast when it is 0. A failed request leaves the previous value in place.
     */
    private int returnLength = 0;

    private GetShopClassify getShopClassify = null;

    /**
     * Spinner adapter over menuMoreTitle, rebuilt on each category switch.
     */
    private ArrayAdapter<String> classifyAdapter;

    private String menuTitle01, menuTitle02, menuTitle03;

    /**
     * Ids sent as Classify when ib_menu02, ib_menu03 or ib_menu04 is pressed; they stay 0 until
     * GetShopClassify succeeds.
     */
    private int menuClassify01, menuClassify02, menuClassify03;

    /**
     * menuMoreTitle and menuMoreId are parallel lists filled from the same array, so the title at
     * index i belongs to the id at index i, and a spinner position indexes menuMoreId directly.
     */
    private ArrayList<String> menuMoreTitle = new ArrayList<String>();

    private ArrayList<Integer> menuMoreId = new ArrayList<Integer>();

    /**
     * Category id sent with each page request; allShop sets it to 0.
     */
    private int classify = 0;

    private ShopJinCaiHuiListInfo crd;

    private boolean isPullFromStart = false;

    private boolean isFromLocal = false;

    private boolean isFirstLoad = false;

    private DownloadImageTask downloadImage = null;

    private CheckUserApproveStateTask checkUserApproveStateTask = null;

    /**
     * Starts at 2, one of the values for which CheckUserApproveStateTask loads the list; it is
     * replaced only when the response state is 100.
     */
    private int approveState = 2;

    private DeleteOneCollectTask deleteOneCollectTask = null;

    /**
     * List position of the row confirmed for deletion, written when the dialog is confirmed and
     * read when the delete returns; being static, it is shared by every instance of this activity.
     */
    private static int position;

    /**
     * List position of the last long-pressed row. The code treats these positions as one past the
     * data index, hence the minus one wherever they index rows.
     */
    private int proItem = 0;

    /**
     * Shop id of the row being deleted, sent as ItemId and then used to delete the local table
     * row.
     */
    private int itemId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, as the platform requires.
        setContentView(R.layout.collect_shops);

        ib_menu01 = (Button) findViewById(R.id.bt_menu01);
        ib_menu02 = (Button) findViewById(R.id.ib_menu02);
        ib_menu03 = (Button) findViewById(R.id.ib_menu03);
        ib_menu04 = (Button) findViewById(R.id.ib_menu04);
        ib_menu05 = (Spinner) findViewById(R.id.ib_menu05);

        pb_Progress = (ProgressBar) findViewById(R.id.pb_Progress);

        lvRecords = (PullToRefreshListView) findViewById(R.id.listRecords);
        rl_visibility = (RelativeLayout) findViewById(R.id.rl_visibility);
        rl_visibility1 = (RelativeLayout) findViewById(R.id.rl_visibility1);

        // Registered here, once; later adapters installed by initNoteList keep this listener.
        lvRecords.setOnLastItemVisibleListener(this);
        ListView actualListView = lvRecords.getRefreshableView();

        // A long press opens a confirm dialog, and confirming starts DeleteOneCollectTask for that
        // row.
        actualListView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {

                pressButtonEffect();

                // Because this handler returns false, the event is not consumed and onItemClick
                // also fires; the flag makes onItemClick skip that one click instead of opening
                // the shop.
                isLongClick = true;
                proItem = position;
                final View view = getLayoutInflater().inflate(R.layout.dialog_update, null);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

                Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
                Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);

                final MyDialogControl builder = new MyDialogControl(ShopCollectionAct.this, 0, 0, view,
                        R.style.dialog_update);

                tv_title.setText("取消收藏");
                tv_content.setText("确定取消收藏?");

                bt_ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the pressed row captured by this closure, the same value as
                        // proItem at press time.
                        ShopCollectionAct.position = position;
                        // Reads the shop id from the adapter's rows with the one-row offset; for
                        // example, a long press on position 3 reads data index 2.
                        itemId = adapter.getShopJinCaiHuiListInfo().get(proItem - 1).getId();

                        pb_Progress.setVisibility(View.VISIBLE);
                        deleteOneCollectTask = new DeleteOneCollectTask();
                        deleteOneCollectTask.execute((Void) null);

                        builder.cancel();
                    }
                });

                // The cancel listener is attached after show, which still works because no click
                // can arrive before this handler returns.
                builder.show();

                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.cancel();
                    }
                });

                return false;
            }
        });

        // The Handler is created on the main thread, so messages sent from background tasks run
        // handleMessage on the UI thread.
        handler = new Handler(this);

        getLocalUserInfo();
        isFirstLoad = true;
        Cursor cursor = getMyShopCollectTable();
        if (cursor.getCount() == 0) {
            isFromLocal = false;
        } else {
            isFromLocal = true;
        }

        // Runs alongside the approval check; both tasks write state and errorInfo from background
        // threads.
        getShopClassify = new GetShopClassify();
        getShopClassify.execute((Void) null);
        // 审核通过后才载入列表（见CheckUserApproveStateTask）
        checkUserApproveStateTask = new CheckUserApproveStateTask();
        checkUserApproveStateTask.execute((Void) null);

    }

    @Override
    public void onStart() {
        super.onStart();

        // onCreate also calls this, so on first launch it runs twice, once there and once here.
        getLocalUserInfo();
    }

    /**
     * Installs a fresh empty adapter and loads page 0. It runs after approval and on every
     * category change, so each switch replaces the previous adapter.
     */
    private void initNoteList() {

        // Only pulling from the top is enabled; later pages come from onLastItemVisible instead of
        // a pull gesture.
        lvRecords.setMode(Mode.PULL_FROM_START);
        lvRecords.setOnRefreshListener(this);
        lvRecords.getRefreshableView().setOnItemClickListener(this);

        List<ShopJinCaiHuiListInfo> notelist = new ArrayList<ShopJinCaiHuiListInfo>();
        adapter = new CollectShopListAdapter(getApplicationContext(), notelist);
        lvRecords.getRefreshableView().setAdapter(adapter);

        pb_Progress.setVisibility(View.VISIBLE);

        pullFromStart();

    }

    /**
     * Unlike pullFromClassifyStart, it sets isPullFromStart to true and leaves pb_Progress as it
     * is.
     */
    private void pullFromStart() {
        isPullFromStart = true;

        setProgressBarIndeterminateVisibility(true);
        if (pullFromStartTask != null) {
            pullFromStartTask.cancel(false); // 旧的载入作废，其结果不再显示
        }
        // Cleared on the main thread before the new task starts, so its page lands in an empty
        // list.
        list.clear();
        pageNum = 0;

        pullFromStartTask = new PullFromStartTask();
        pullFromStartTask.execute((Void) null);
    }

    private void pullFromClassifyStart() {
        isPullFromStart = false;

        pb_Progress.setVisibility(View.VISIBLE);
        setProgressBarIndeterminateVisibility(true);
        if (pullFromStartTask != null) {
            pullFromStartTask.cancel(false); // 旧的载入作废，其结果不再显示
        }
        list.clear();
        pageNum = 0;

        pullFromStartTask = new PullFromStartTask();
        pullFromStartTask.execute((Void) null);
    }

    private void pullFromEnd() {
        // While a load runs, the next page waits for it, so each page is asked for once.
        if (pullFromStartTask != null) {
            return;
        }
        isPullFromStart = false;

        // For example, after page 0 has loaded, reaching the end sends PageNum 1 with the same
        // Classify.
        pageNum++;

        pullFromStartTask = new PullFromStartTask();
        pullFromStartTask.execute((Void) null);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Only PULL_FROM_START is handled, matching the mode set in initNoteList.
        switch (refreshView.getCurrentMode()) {
            case PULL_FROM_START:
                pullFromStart();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // Picks the bundle key by message code; returning false leaves the Handler's own
        // handleMessage to run too.
        switch (msg.what) {
            case R.string.pull_from_start_loadMsg:
                loadData(newLogBundleKey, msg);
                break;
            case R.string.pull_from_end_loadMsg:
                loadData(addLogBundleKey, msg);
                break;
        }
        return false;
    }

    private void loadData(String key, Message msg) {
        // A load replaced by a newer one (a refresh or another category) shows nothing.
        if (((PullFromStartTask) msg.obj).isCancelled()) {
            return;
        }
        // An empty page still reaches the notify and visibility steps below.
        if (returnLength == 0) {
            ToastControl.showToast(getApplicationContext(), getResources().getString(R.string.no_information),
                    CommonValues.ToastShowTime);
            setProgressBarIndeterminateVisibility(false);
        } else {
            Bundle bundle = msg.getData();
            // Pages are read back as Parcelable lists from the bundle filled in doInBackground.
            List<ShopJinCaiHuiListInfo> lst = bundle.getParcelableArrayList(key);
            // Compares references, not text. It matches only because callers pass the field
            // itself. The page joins list here, on the main thread.
            if (key == newLogBundleKey) {
                list.addAll(lst);
                adapter.setRecords(list);
            } else {
                adapter.addLogs(lst);
            }
            setProgressBarIndeterminateVisibility(false);
        }

        // Runs in both branches, so the list view redraws after an empty page as well.
        adapter.notifyDataSetChanged();
        // Call onRefreshComplete when the list has been refreshed.
        lvRecords.postDelayed(new Runnable() {

            @Override
            public void run() {
                lvRecords.onRefreshComplete();
            }
        }, 2000);

        // Refreshes the placeholder from the adapter's row count, which setRecords or addLogs has
        // just changed.
        setListVisibility();
    }

    /**
     * 根据列表长度，切换显示样式
     */
    private void setListVisibility() {

        // rl_visibility1 is shown for an empty list and rl_visibility otherwise; exactly one of
        // them is visible.
        if (adapter.getCount() == 0) {
            rl_visibility1.setVisibility(View.VISIBLE);
            rl_visibility.setVisibility(View.GONE);
        } else {
            rl_visibility1.setVisibility(View.GONE);
            rl_visibility.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLongClick = false;

    /**
     * A tap right after a long press only resets isLongClick. Any other tap opens the shop at list
     * index position minus one; position 0 gives index -1, and the exception is caught and
     * printed, so nothing opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {

            if (isLongClick) {
                isLongClick = false;
            } else {
                crd = list.get(position - 1);
                Intent intent = new Intent(getApplicationContext(), OneShopJCHAct.class);
                // OneShopJCHAct receives FromPlace 1 and the shop id taken from the tapped row.
                intent.putExtra("FromPlace", 1);

                intent.putExtra("shopId", crd.getId());

                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Among the four menu handlers, only this one clears list and re-checks local shop records
     * before reloading.
     */
    public void allShop(View v) {
        classify = 0;
        list.clear();
        isFirstLoad = true;
        Cursor cursor = getShopRecord();
        if (cursor.getCount() == 0) {
            /**
             * 没有本地数据
             */
            isFromLocal = false;

        } else {
            /**
             * 已有本地数据
             */
            isFromLocal = true;
        }

        // Highlights the pressed button and resets the other three to black.
        ib_menu01.setTextColor(Color.parseColor("#FF7F00"));
        ib_menu02.setTextColor(Color.parseColor("#000000"));
        ib_menu03.setTextColor(Color.parseColor("#000000"));
        ib_menu04.setTextColor(Color.parseColor("#000000"));

        /**
         * 下拉列表的值改变
         */
        classifyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, menuMoreTitle);
        classifyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // If the new adapter reports a selection at position 0, SpinnerSelectedListener ignores
        // it, so initNoteList below stays the only load.
        ib_menu05.setAdapter(classifyAdapter);

        initNoteList();
    }

    /**
     * Uses the first server category id; a press before GetShopClassify succeeds sends Classify 0,
     * the same as all shops.
     */
    public void menu02Shop(View v) {
        classify = menuClassify01;

        ib_menu01.setTextColor(Color.parseColor("#000000"));
        ib_menu02.setTextColor(Color.parseColor("#FF7F00"));
        ib_menu03.setTextColor(Color.parseColor("#000000"));
        ib_menu04.setTextColor(Color.parseColor("#000000"));

        /**
         * 下拉列表的值改变
         */
        classifyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, menuMoreTitle);
        classifyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ib_menu05.setAdapter(classifyAdapter);

        initNoteList();
    }

    /**
     * Same steps as menu02Shop, with the second server category id and button.
     */
    public void menu03Shop(View v) {
        classify = menuClassify02;

        ib_menu01.setTextColor(Color.parseColor("#000000"));
        ib_menu02.setTextColor(Color.parseColor("#000000"));
        ib_menu03.setTextColor(Color.parseColor("#FF7F00"));
        ib_menu04.setTextColor(Color.parseColor("#000000"));

        /**
         * 下拉列表的值改变
         */
        classifyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, menuMoreTitle);
        classifyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ib_menu05.setAdapter(classifyAdapter);

        initNoteList();
    }

    /**
     * Same steps as menu02Shop, with the third server category id and button.
     */
    public void menu04Shop(View v) {
        classify = menuClassify03;

        ib_menu01.setTextColor(Color.parseColor("#000000"));
        ib_menu02.setTextColor(Color.parseColor("#000000"));
        ib_menu03.setTextColor(Color.parseColor("#000000"));
        ib_menu04.setTextColor(Color.parseColor("#FF7F00"));

        /**
         * 下拉列表的值改变
         */
        classifyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, menuMoreTitle);
        classifyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ib_menu05.setAdapter(classifyAdapter);

        initNoteList();

    }

    /**
     * Takes a View like the menu handlers, the signature the platform uses for onClick methods
     * named in layouts.
     */
    public void returnBack(View v) {
        finish();
    }

    @Override
    public void onLastItemVisible() {
        // Fires each time the last row comes into view, and asks for the next page unless a load
        // is running.
        pullFromEnd();
    }

    /**
     * Serves every list load, whatever the page; pageNum and classify are read on the background
     * thread when the request body is built.
     */
    private class PullFromStartTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            Message handlerMessage = new Message();
            handlerMessage.what = R.string.pull_from_start_loadMsg;
            // The task puts itself in the message so loadData can ask whether it was cancelled.
            handlerMessage.obj = this;
            ArrayList<ShopJinCaiHuiListInfo> page = new ArrayList<ShopJinCaiHuiListInfo>(); // 本页商家
            HttpClient httpclient = new DefaultHttpClient();
            // Posts a JSON body with phone, token, page and category to the collection endpoint.
            HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "User/GetShopCollection");
            JSONObject jsonObject = new JSONObject();
            JSONObject eachNewsListInfo;
            JSONObject result;
            try {
                jsonObject.put("UserPhone", CommonValues.UserPhone);
                jsonObject.put("Token", CommonValues.Token);
                jsonObject.put("PageNum", pageNum);
                jsonObject.put("Classify", classify);
                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                se.setContentEncoding("UTF-8");
                se.setContentType("application/json");
                httpRequest.setEntity(se);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                result = new JSONObject(retSrc);
                // Writes the shared state and errorInfo fields that onPostExecute and
                // getServerStateCode read.
                state = result.getInt("state");
                errorInfo = result.getString("errorInfo");
                // Rows are parsed only for state 100; otherwise the page stays empty.
                if (state == 100) {
                    getShopJinCaiHuiJSONArray = new JSONArray(result.getString("myShopCollect"));
                    for (int i = 0; i < getShopJinCaiHuiJSONArray.length(); i++) {
                        eachNewsListInfo = (JSONObject) getShopJinCaiHuiJSONArray.get(i);
                        ShopJinCaiHuiListInfo oneNewsList = new ShopJinCaiHuiListInfo();
                        // shopId becomes the row id that is later used to open the shop and to
                        // delete it.
                        oneNewsList.setId(eachNewsListInfo.getInt("shopId"));
                        oneNewsList.setShopName(eachNewsListInfo.getString("shopName"));
                        oneNewsList.setAddress(eachNewsListInfo.getString("address"));
                        oneNewsList.setPicURL(eachNewsListInfo.getString("picURL"));

                        page.add(oneNewsList);
                    }
                    returnLength = getShopJinCaiHuiJSONArray.length();
                }

            } catch (Exception e) {
                // Any exception, such as a network failure or a missing JSON key, sets 999; rows
                // parsed before the failure stay in page, and the message below is still sent.
                state = 999;
            }
            Bundle bundle = new Bundle();
            // The message carries this page under newLogBundleKey, also for later pages; loadData
            // adds it to list and replaces the adapter's rows with list rather than appending. list
            // is cleared only when a load starts from page 0. After pages 0 and 1 of 10 rows each
            // it holds 20.
            bundle.putParcelableArrayList(newLogBundleKey, page);
            handlerMessage.setData(bundle);
            // Sent before doInBackground returns, so the page message is queued ahead of
            // onPostExecute on the main thread.
            handler.sendMessage(handlerMessage);
            return state;

        }

        @Override
        protected void onPostExecute(final Integer state) {
            setProgressBarIndeterminateVisibility(false);
            pb_Progress.setVisibility(View.GONE);
            // Clearing the field lets pullFromEnd start the next page.
            pullFromStartTask = null;

            // Non-success codes go to getServerStateCode with the errorInfo text from the same
            // response, if one was parsed.
            if (state != 100) {
                getServerStateCode(state, errorInfo);
            }

        }

        @Override
        protected void onCancelled() {
            // A cancelled task only clears the field if it is still the current task; when
            // pullFromStart has already stored a newer task, that task stays in place.
            if (pullFromStartTask == this) {
                pullFromStartTask = null;
            }
        }
    }

    /**
     * Fetches three named categories plus the extra ones, keeps them in fields, and writes them to
     * the local category table.
     */
    private class GetShopClassify extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "Classify/GetShopClassify");
            JSONObject jsonObject = new JSONObject();
            JSONObject eachClassifyListInfo;
            JSONObject result;
            try {
                jsonObject.put("UserPhone", CommonValues.UserPhone);
                jsonObject.put("Token", CommonValues.Token);
                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                se.setContentEncoding("UTF-8");
                se.setContentType("application/json");
                httpRequest.setEntity(se);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                result = new JSONObject(retSrc);
                state = result.getInt("state");
                errorInfo = result.getString("errorInfo");
                if (state == 100) {
                    menuTitle01 = result.getString("menuTitle01");
                    menuTitle02 = result.getString("menuTitle02");
                    menuTitle03 = result.getString("menuTitle03");

                    menuClassify01 = result.getInt("menuId01");
                    menuClassify02 = result.getInt("menuId02");
                    menuClassify03 = result.getInt("menuId03");

                    // Entries are appended without clearing; the task runs once, from onCreate.
                    getShopMoreClassifyJSONArray = new JSONArray(result.getString("menu04"));
                    for (int i = 0; i < getShopMoreClassifyJSONArray.length(); i++) {
                        eachClassifyListInfo = (JSONObject) getShopMoreClassifyJSONArray.get(i);

                        menuMoreTitle.add(eachClassifyListInfo.getString("moreTitle"));
                        menuMoreId.add(eachClassifyListInfo.getInt("moreId"));
                    }

                    if (getShopClassifyRecord().getCount() == 0) { // 分类表已有记录时不重复写入
                    insertShopClassifyInfo(menuTitle01, menuClassify01);
                    insertShopClassifyInfo(menuTitle02, menuClassify02);
                    insertShopClassifyInfo(menuTitle03, menuClassify03);

                    // The extra categories are stored after the three fixed ones, each with its
                    // own id.
                    for (int i = 0; i < menuMoreTitle.size(); i++) {
                        insertShopClassifyInfo(menuMoreTitle.get(i), menuMoreId.get(i));
                    }
                    }
                }

            } catch (Exception e) {
                state = 999;
            }

            return state;

        }

        /**
         * On success it binds the spinner and the button titles on the main thread.
         */
        @Override
        protected void onPostExecute(final Integer state) {
            getShopClassify = null;
            if (state == 100) {
                classifyAdapter = new ArrayAdapter<String>(ShopCollectionAct.this, android.R.layout.simple_spinner_item,
                        menuMoreTitle);
                classifyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                ib_menu05.setAdapter(classifyAdapter);
                // The listener is attached only after success, so the spinner does nothing until
                // then.
                ib_menu05.setOnItemSelectedListener(new SpinnerSelectedListener());

                ib_menu02.setText(menuTitle01);
                ib_menu03.setText(menuTitle02);
                ib_menu04.setText(menuTitle03);
            } else {
                getServerStateCode(state, errorInfo);
            }

        }

        @Override
        protected void onCancelled() {
            getShopClassify = null;
        }
    }

    private class SpinnerSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is skipped. For example, position 2 sends menuMoreId.get(2) as Classify
            // and clears the highlight from all four buttons.
            if (position != 0) {
                classify = menuMoreId.get(position);
                ib_menu01.setTextColor(Color.parseColor("#000000"));
                ib_menu02.setTextColor(Color.parseColor("#000000"));
                ib_menu03.setTextColor(Color.parseColor("#000000"));
                ib_menu04.setTextColor(Color.parseColor("#000000"));

                // simple_spinner_item rows are TextViews, so the selected view can take the
                // highlight color.
                TextView tv = (TextView) view;
                tv.setTextColor(Color.parseColor("#FF7F00"));

                initNoteList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Walks the local collect table and downloads each picture URL from column 4. Each picture is
     * saved as a JPEG at quality 20 named after the column 1 shop id, and the row's picture URL is
     * then pointed at that file.
     */
    private class DownloadImageTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap bitmap = null;
            try {
                Cursor cursor = getMyShopCollectTable();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    String shopId = String.valueOf(cursor.getInt(1));
                    String picURL = cursor.getString(4);
                    URL url = new URL(picURL);
                    InputStream is = url.openStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    File dirFile = new File(CommonValues.MyShopCollectLocalPath);
                    // mkdir creates only the last directory of the path.
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    File myCaptureFile = new File(CommonValues.MyShopCollectLocalPath + shopId + ".jpg");
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
                    bos.flush();
                    bos.close();
                    is.close();
                    updateCollectShopPicURL(CommonValues.MyShopCollectLocalPath + shopId + ".jpg",
                            Integer.parseInt(shopId));
                    cursor.moveToNext();
                }

            } catch (Exception e) {
                // Any failure stops the loop; rows handled before it keep their local file paths.
                Log.i("Goss", "download error");
            }
            // Returns only the last decoded bitmap, or null if none was decoded.
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            downloadImage = null;
        }

        @Override
        protected void onCancelled() {
            downloadImage = null;
        }
    }

    /**
     * Asks the server for the account's approval state; onPostExecute decides from it whether the
     * list loads.
     */
    private class CheckUserApproveStateTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "User/CheckUserApproveState");
            JSONObject jsonObject = new JSONObject();
            JSONObject result;
            try {
                jsonObject.put("UserPhone", CommonValues.UserPhone);
                jsonObject.put("Token", CommonValues.Token);

                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                se.setContentEncoding("UTF-8");
                se.setContentType("application/json");
                httpRequest.setEntity(se);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                result = new JSONObject(retSrc);
                // errorInfo is read before state here; a missing key throws and gives 999.
                errorInfo = result.getString("errorInfo");
                state = result.getInt("state");
                if (state == 100) {
                    approveState = result.getInt("approveState");
                }
            } catch (Exception e) {
                state = 999;
            }

            return state;

        }

        @Override
        protected void onPostExecute(final Integer state) {
            pb_Progress.setVisibility(View.GONE);
            checkUserApproveStateTask = null;
            if (state == 100) {
                // 2 or 3 loads the list. 0 or 4 opens MenuTabFramworkAct at toPageNum 3 and closes
                // this screen. 1 shows a toast and leaves the list unloaded, and any other value
                // does nothing.
                if (approveState == 2 || approveState == 3) {
                    initNoteList();
                } else if (approveState == 0 || approveState == 4) {
                    ToastControl.showToast(getApplicationContext(), "账号尚未审核，请点击'个人信息'进行审核", 5000);
                    Intent intent = new Intent(getApplicationContext(), MenuTabFramworkAct.class);
                    intent.putExtra("toPageNum", 3);
                    startActivity(intent);
                    finish();
                } else if (approveState == 1) {
                    ToastControl.showToast(getApplicationContext(), "您的账号正在审核中不能访问，请耐心等待",
                            CommonValues.ToastShowTime);
                }

            } else {
                getServerStateCode(state, errorInfo);
            }

        }

        @Override
        protected void onCancelled() {
            checkUserApproveStateTask = null;
        }
    }

    /**
     * Removes one shop from the server-side collection, sending CollectType 1 and itemId; local
     * changes happen only in onPostExecute.
     */
    private class DeleteOneCollectTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpRequest = new HttpPost(CommonValues.AppUrl + "User/DeleteOneCollect");
            JSONObject jsonObject = new JSONObject();
            JSONObject result;
            try {
                jsonObject.put("UserPhone", CommonValues.UserPhone);
                jsonObject.put("Token", CommonValues.Token);
                jsonObject.put("CollectType", 1);
                jsonObject.put("ItemId", itemId);

                StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
                se.setContentEncoding("UTF-8");
                se.setContentType("application/json");
                httpRequest.setEntity(se);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                String retSrc = EntityUtils.toString(httpResponse.getEntity());
                result = new JSONObject(retSrc);
                errorInfo = result.getString("errorInfo");
                state = result.getInt("state");
                if (state == 100) {

                }
            } catch (Exception e) {
                state = 999;
            }

            return state;

        }

        @Override
        protected void onPostExecute(final Integer state) {
            // On success the row leaves the adapter, list and local table; on failure, only
            // getServerStateCode is called.
            deleteOneCollectTask = null;
            if (state == 100) {

                // Removes the row picked at the long press from the adapter's list and from list, with the
                // same one-row offset. The local collect table row is then deleted by shop id.
                adapter.getShopJinCaiHuiListInfo().remove(position - 1);
                list.remove(position - 1);

                deleteOneShopCollectInfo(String.valueOf(itemId));

                adapter.notifyDataSetChanged();
                // Also ends any refresh animation that is still showing.
                lvRecords.onRefreshComplete();

                ToastControl.showToast(getApplicationContext(), "取消成功", CommonValues.ToastShowTime);
                pb_Progress.setVisibility(View.GONE);
            } else

            {
                getServerStateCode(state, errorInfo);
            }
            // Runs for both outcomes; for example, deleting the only row makes the adapter count 0
            // and shows rl_visibility1.
            setListVisibility();
        }

        @Override
        protected void onCancelled() {
            deleteOneCollectTask = null;
        }
    }
}
