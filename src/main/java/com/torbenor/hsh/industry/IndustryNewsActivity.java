/*
 * Shows three tabbed news lists in a ViewPager, fetches the news classifications from the server
 * with a Volley POST, puts their names on the tab titles, and hands each classification id to the
 * listener registered for that tab. Ids that arrive before a listener registers are kept in
 * classifyIds and replayed when it registers. currIndex is updated on every page change and is
 * shared by the cursor animation and the search bar, which sends keywords only to the visible
 * tab's search listener. findViews must run before the other setup calls because they all use the
 * view fields it fills. A double back press within 1.5 seconds kills the process.
 */
package com.torbenor.hsh.industry;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.adapter.FragmentPagerAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.BaseEntity;
import com.torbenor.hsh.entity.NewsClassify;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IndustryNewsActivity extends FragmentActivity {

    private ViewPager mViewPager;
    private ImageView imageView;// 动画图片
    private TextView sp_menu01, sp_menu02, sp_menu03;

    private RelativeLayout layoutApproAlert;//加入认证提示
    private LinearLayout linearLayout1;
    /**
     * Set only in onPageSelected. It starts at 0 to match setCurrentItem(0), and it is both the
     * start offset of the next cursor animation and the tab whose search listener receives
     * keywords.
     */
    private int currIndex = 0;// 当前页卡编号

    private TextView search;
    private TextView back;
    private TextView title;
    private EditText searchWords;
    private ImageButton deleteId;
    private RelativeLayout layoutSearch;
    private ImageButton searchButton;

    /**
     * Stays 0 until the first page change. The title has no measured width before layout, so it
     * cannot be read in onCreate.
     */
    private int textViewW = 0;//动画宽度，取第一个标题的宽度

    public static Gson gson = new Gson();
    public RequestQueue mRequestQueue;


    /**
     * One listener per tab, in tab order. Any of them may still be null when classifications
     * arrive, so every call on them is null-checked.
     */
    private OnDataChangeListener dataChangeListener1;
    private OnDataChangeListener dataChangeListener2;
    private OnDataChangeListener dataChangeListener3;
    private OnSearchChangeListener onSearchChangeListener1;
    private OnSearchChangeListener onSearchChangeListener2;
    private OnSearchChangeListener onSearchChangeListener3;
    /**
     * A null entry means no server id has arrived for that tab yet. The offline default ids are
     * not stored here, so a listener that registers after an offline getNewsClassify receives no
     * id.
     */
    private String[] classifyIds = new String[3];//已取得的分类id，交给随后才注册的页

    /**
     * Receives the classification id that a tab should load.
     */
    public interface OnDataChangeListener {
        public void onDataChange(String classifyId);
    }

    /**
     * Receives the search text for a tab: an empty string for an empty search, or null when the
     * search bar is closed.
     */
    public interface OnSearchChangeListener {
        public void onSearchChange(String keyWords);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.industry_new);
        // Stores this instance in the shared CommonValues.mapActivity map under the key
        // "IndustryNewsActivity".
        CommonValues.mapActivity.put("IndustryNewsActivity", IndustryNewsActivity.this);
        mRequestQueue = Volley.newRequestQueue(this);
        findViews();//初始化视图，及事件
        viewPageEvnet();//初始化布局，及本页面的fragment
        searchEvent();//搜索事件的触发

        // Must come before getNewsClassify, because getLocalUserInfo loads UserPhone and Token
        // into CommonValues, and the request body is built from them.
        getUserAproState();

        getNewsClassify();

    }

    /**
     * 注册viewpager监听事件,初始化fragment
     */
    private void viewPageEvnet(){

        List<Fragment> listFragment = new ArrayList<Fragment>();

        JournalismFragment journalismFragment = new JournalismFragment();
        PolicyFragment policyFragment =  new PolicyFragment();
        ViewPointFragment viewPointFragment = new ViewPointFragment();

        listFragment.add(journalismFragment);
        listFragment.add(policyFragment);
        listFragment.add(viewPointFragment);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), listFragment));
        mViewPager.setCurrentItem(0);
        // With three pages, a limit of 2 keeps every page attached whichever tab is shown, so
        // switching tabs does not recreate the fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void findViews(){
        mViewPager = (ViewPager) findViewById(R.id.pvr_user_pager);
        imageView = (ImageView) findViewById(R.id.cursor);
        sp_menu01 = (TextView) findViewById(R.id.text1);
        sp_menu02 = (TextView) findViewById(R.id.text2);
        sp_menu03 = (TextView) findViewById(R.id.text3);
        linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        // Each click listener's index matches the page position of its fragment in viewPageEvnet.
        sp_menu01.setOnClickListener(new MyOnClickListener(0));
        sp_menu02.setOnClickListener(new MyOnClickListener(1));
        sp_menu03.setOnClickListener(new MyOnClickListener(2));

        searchButton = (ImageButton) findViewById(R.id.bt_searchButton);

        back  = (TextView) findViewById(R.id.tv_back);
        title = (TextView) findViewById(R.id.tv_title);
        layoutSearch = (RelativeLayout) findViewById(R.id.layout_search);
        searchWords = (EditText) findViewById(R.id.et_searchWords);
        search = (TextView) findViewById(R.id.tv_search);
        deleteId = (ImageButton) findViewById(R.id.ib_deleteId);//删除

        layoutApproAlert = (RelativeLayout) findViewById(R.id.layout_approAlert);

    }

    //前往认证页
    public void gotoVerigy(View v){
        Intent intent = new Intent(getApplicationContext(), VerifyMemberSelectActivity.class);
        // The verification screen receives the number 2 under the extra key "fromPage".
        intent.putExtra("fromPage", 2);
        startActivity(intent);
    }


    /**
     * 检测用户网络连接是否可用
     */
    protected Boolean isNetAviliable() {
        ConnectivityManager cManager = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as unavailable.
        if (info != null && info.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    //判断是否已认证，若已认证不展示认证提醒
    public void getUserAproState() {
        getLocalUserInfo();
        // ApproState defaults to 0 when the preference is missing, so a device with no stored
        // state also shows the alert.
        if(CommonValues.ApproState == 0){//已注册，但未认证
            layoutApproAlert.setVisibility(View.VISIBLE);
        }else{
            layoutApproAlert.setVisibility(View.GONE);
        }
    }

    //获取本地用户认证状态
    public void getLocalUserInfo(){
        // Each call reloads all of these values from the "HuiShengHuo" preferences and overwrites
        // the shared CommonValues copies, not only ApproState.
        CommonValues.appSharedPrefs = getSharedPreferences("HuiShengHuo",MODE_PRIVATE);
        CommonValues.Token = CommonValues.appSharedPrefs.getString("Token", "");
        CommonValues.UserPhone = CommonValues.appSharedPrefs.getString("UserPhone", "");
        CommonValues.VersionCode = CommonValues.appSharedPrefs.getInt("VersionCode", 0);
        CommonValues.LocalCleanCache = CommonValues.appSharedPrefs.getInt("CleanCacheCode",0);
        CommonValues.UserCID =  CommonValues.appSharedPrefs.getString("PushUserCID","");
        CommonValues.ApproState = CommonValues.appSharedPrefs.getInt("ApproState", 0);
    }

    /**
     * 重新设置个标题的选择颜色
     *
     * @param index
     */
    private void setTextTitleSelectedColor(final int index) {
        // Colours the title at index blue and every other title grey. The loop bound comes from
        // the pager's child count, while the views it recolours are the children of the title row.
        final int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            final TextView mTextView = (TextView) linearLayout1.getChildAt(i);
            if (index == i) {
                mTextView.setTextColor(getResources().getColor(R.color.blue));
            } else {
                // An opaque grey in ARGB form.
                mTextView.setTextColor(0xff969696);
            }
        }
    }

    /**
     * 因为是动态拿到的title所以titleview大小可能与imageView大小不一致，
     * 所以动态匹配动画图像的大小
     *
     * @param width
     */
    private void setImageViewWidth(int width) {
        // Layout params are replaced only when the width actually differs, so repeated page
        // changes at the same width cause no new layout pass.
        if (width != imageView.getWidth()) {
            final LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            laParams.width = width;
            imageView.setLayoutParams(laParams);
        }
    }


    /**
     * 获取新闻分类，设置标题并通知各fragment
     */
    public void getNewsClassify() {
        if (isNetAviliable()) {
            String httpUrl = CommonValues.AppUrl + "Classify/GetNewsClassify_200";

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("UserPhone", CommonValues.UserPhone);
            map.put("Token", CommonValues.Token);

            // The request body is the JSON object {"UserPhone": ..., "Token": ...}, built from the
            // values loaded in getLocalUserInfo.
            final JSONObject jsonObject = new JSONObject(map);

            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,httpUrl,jsonObject,
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            try{
                                Type listType = new TypeToken<NewsClassifyJsonModel>() {}.getType();
                                // Gson maps the response JSON onto NewsClassifyJsonModel. If the
                                // newsClassify key is missing, list is null, the loop throws, and
                                // the catch below leaves titles and ids unchanged.
                                NewsClassifyJsonModel classify = gson.fromJson(response.toString(),listType);
                                List<NewsClassify> list =  classify.getNewsClassify();
                                // Only the first three classifications fill the three tabs; extra
                                // entries are ignored. With fewer entries, the remaining tabs keep
                                // their layout titles and their listeners get no id. A tab that has
                                // not registered yet gets its id when it registers.
                                for(int i=0;i<list.size();i++){
                                    switch (i){
                                        case 0:
                                            sp_menu01.setText(list.get(i).getClassifyName());
                                            classifyIds[0] = list.get(i).getClassifyId();
                                            if (dataChangeListener1 != null) dataChangeListener1.onDataChange(classifyIds[0]);
                                            break;
                                        case 1:
                                            sp_menu02.setText(list.get(i).getClassifyName());
                                            classifyIds[1] = list.get(i).getClassifyId();
                                            if (dataChangeListener2 != null) dataChangeListener2.onDataChange(classifyIds[1]);
                                            break;
                                        case 2:
                                            sp_menu03.setText(list.get(i).getClassifyName());
                                            classifyIds[2] = list.get(i).getClassifyId();
                                            if (dataChangeListener3 != null) dataChangeListener3.onDataChange(classifyIds[2]);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    },
                    null);

            mRequestQueue.add(jr);

        } else {
            // Offline, only listeners that are already registered get fixed ids ("3", "4", "1" in
            // tab order). The titles keep their layout text.
            if (dataChangeListener1 != null) {
                dataChangeListener1.onDataChange("3");
            }
            if (dataChangeListener2 != null) {
                dataChangeListener2.onDataChange("4");
            }

            if (dataChangeListener3 != null) {
                dataChangeListener3.onDataChange("1");
            }
        }


    }

    /**
     * Registering replays a stored id at once. Whether the server response arrives before or after
     * the tab registers, the tab still receives its id exactly once from each path that fires.
     */
    public void setDataChangeListener1(OnDataChangeListener dataChangeListener1) {
        this.dataChangeListener1 = dataChangeListener1;
        if (classifyIds[0] != null) dataChangeListener1.onDataChange(classifyIds[0]);
    }

    public void setDataChangeListener2(OnDataChangeListener dataChangeListener2) {
        this.dataChangeListener2 = dataChangeListener2;
        if (classifyIds[1] != null) dataChangeListener2.onDataChange(classifyIds[1]);
    }

    public void setDataChangeListener3(OnDataChangeListener dataChangeListener3) {
        this.dataChangeListener3 = dataChangeListener3;
        if (classifyIds[2] != null) dataChangeListener3.onDataChange(classifyIds[2]);
    }

    /**
     * 头布局json返回类
     */
    public class NewsClassifyJsonModel extends BaseEntity{
        private List<NewsClassify> newsClassify;

        public List<NewsClassify> getNewsClassify() {
            return newsClassify;
        }

        public void setNewsClassify(List<NewsClassify> newsClassify) {
            this.newsClassify = newsClassify;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(final int position) {
            // The first title's width is used as the step width for all three tabs. Example: at
            // 120 px, moving from tab 0 to tab 2 translates the cursor from 0 to 240.
            if(textViewW == 0){
                textViewW = sp_menu01.getWidth();
            }
            // The animation is built before currIndex is updated, so its start offset is the
            // previously selected tab.
            final Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0, 0);
            currIndex = position;
            // Fill-after keeps the cursor at its end position. Without it the cursor would jump
            // back to its layout position when the animation ends.
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageView.startAnimation(animation);
            setTextTitleSelectedColor(position);
            setImageViewWidth(textViewW);
        }

    }

    //手工默认点击改变相应的索引position
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(final View v) {
            // Changing the current item fires onPageSelected, which moves the cursor and updates
            // currIndex the same way a swipe does. Clicking the tab that is already shown changes
            // nothing.
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * Unlike the data-change setters, these do not replay earlier input to a listener that
     * registers late.
     */
    public void setOnSearchChangeListener1(OnSearchChangeListener onSearchChangeListener1) {
        this.onSearchChangeListener1 = onSearchChangeListener1;
    }

    public void setOnSearchChangeListener2(OnSearchChangeListener onSearchChangeListener2) {
        this.onSearchChangeListener2 = onSearchChangeListener2;
    }

    public void setOnSearchChangeListener3(OnSearchChangeListener onSearchChangeListener3) {
        this.onSearchChangeListener3 = onSearchChangeListener3;
    }


    /**
     * 搜索框事件，点击清除，取消叉叉
     */
    private void searchEvent(){
        search.setOnClickListener(new View.OnClickListener() {//搜索
            @Override
            public void onClick(View v) {
                // An empty field sends an empty string, not null. Only the back button sends null.
                String keyWords = searchWords.getText().toString();
                listener(keyWords);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);

                layoutSearch.setVisibility(View.GONE);

                //以空关键字通知当前页
                listener(null);

                // Hides the keyboard using the window token of the clicked back view.
                hideKeyboard(v);
            }
        });

        searchWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // All three callbacks read the field's current length, so after afterTextChanged
                // the delete button matches the final text.
                searchWordVisibility(searchWords.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                searchWordVisibility(searchWords.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchWordVisibility(searchWords.length());
            }
        });

    }

    /**
     * 搜索框叉号显示
     * @param length
     */
    private void searchWordVisibility(int length){
        if(length>0){
            deleteId.setVisibility(View.VISIBLE);
        }else{
            deleteId.setVisibility(View.GONE);
        }
    }

    /**
     * Only the tab at currIndex is told about the search. The other tabs keep whatever keywords
     * they last received.
     */
    private void listener(String keyWords) {
        switch (currIndex) {
            case 0:
                if (onSearchChangeListener1 != null) {

                    onSearchChangeListener1.onSearchChange(keyWords);
                }
                break;
            case 1:
                if (onSearchChangeListener2 != null) {
                    onSearchChangeListener2.onSearchChange(keyWords);
                }
                break;
            case 2:
                if (onSearchChangeListener3 != null) {
                    onSearchChangeListener3.onSearchChange(keyWords);
                }
                break;
            default:
                break;
        }
    }

    //点击清除事件
    public void cleanId(View v){
        // Clearing the text fires the TextWatcher, which then hides the delete button.
        searchWords.setText("");
    }

    //点击搜索事件
    public void clickSearchPic(View v){
        searchButton.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.VISIBLE);
        searchWords.setFocusable(true);
        // Focus is requested first so that the keyboard opened next types into the search field.
        searchWords.requestFocus();
        showKeyboard(v);
    }

    //显示键盘
    public void showKeyboard(View v){
        InputMethodManager inputManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles the keyboard instead of only showing it, so calling it while the
        // keyboard is already open can close it.
        inputManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
    }

    //隐藏系统键盘
    public void hideKeyboard(View v){
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * time1 is the time of the first back press. time2 is the time of the second.
     */
    private Long time1,time2;
    /**
     * Counts pending back presses. The code here only sets it to 0 or 1.
     */
    private int quite = 0;

    /**
     * 屏蔽返回键，双击退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (quite == 0) {
                time1 = System.currentTimeMillis();
                quite++;
                ToastControl.showToast(getApplicationContext(), "再按一次退出程序", 1500);
                flag = true;
            } else if (quite == 1) {
                time2 = System.currentTimeMillis();
                // Example: a first press at t=1000 and a second at t=2200 give 1200 < 1500, so the
                // process is killed. A second press at t=2600 gives 1600, which resets the count
                // and shows the toast again, so the next press is treated as a new first press.
                if (time2 - time1 < 1500L) {
                    quite = 0;
                    // Ends the whole app process at once, without finishing this or any other
                    // activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    flag = true;
                } else {
                    quite = 0;
                    ToastControl.showToast(getApplicationContext(), "再按一次退出程序", 1500);
                    flag = true;
                }
            } else {
                flag = true;
            }
        }

        // The back key is always reported as handled, so the default back behaviour never runs.
        // Other keys return false without calling the superclass.
        return flag;

    }


}
