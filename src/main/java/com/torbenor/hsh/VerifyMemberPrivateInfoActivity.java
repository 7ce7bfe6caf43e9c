/*
 * Collects a member's private details (WeChat ID, email, gender, country and region, address,
 * birthday, hobby) and posts them to the User/SubmitPrivateInfo endpoint. The "fromPage" extra
 * chooses the flow: 0 starts from an empty form, while 1 first fetches the stored values with
 * User/GetOneUserPrivateInfo and fills the views. Edits gather in jModel, partly through listeners
 * (birthday, gender, country, region) and partly by reading the text fields at submit time. The
 * fetched copy in model lets ensureModify skip a submit when nothing changed. After an email check
 * and a confirm dialog the post runs, and success opens login or closes the screen depending on
 * fromPage.
 */
package com.torbenor.hsh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.mycontrol.MyDialogControl;
import com.torbenor.hsh.mycontrol.ToastControl;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 *
 * 完善会员个人信息
 *
 * */

public class VerifyMemberPrivateInfoActivity extends BaseUIActivity {

    private EditText et_wechat;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private EditText et_privateEmail;
    private EditText et_homeAddress;
    private TextView tv_birthday;
    private Spinner sp_selectCountry;
    private Spinner sp_selectRegion;
    private EditText et_hobby;

    /**
     * Read from the "fromPage" extra and defaulting to 0, it decides whether the form is
     * prefetched and where the screen goes after submit or back.
     */
    private int fromPage;
    /**
     * Working copy that gets posted; it starts with defaults (gender, country and region 0,
     * birthday "0000-00-00"), and the fetch copies only birthday, gender, country and region into
     * it.
     */
    private JsonModel jModel = new JsonModel();
    /**
     * Server snapshot, still null unless the fetch answered with state 100.
     */
    private JsonModel model;
    /**
     * Shared by the fetch and the submit, and dismissed by whichever response or error handler
     * runs for the current request.
     */
    private ProgressDialog pd;
    /**
     * Taken from the launching intent and sent unchanged as "Password" with the submit; it is null
     * when the extra is absent.
     */
    private String password;

    /**
     * Reused for both spinners: it first holds the country list, then is replaced by the region
     * list of the chosen country.
     */
    private ArrayAdapter<String> adapter;
    private RadioGroup rg_gender;

    /**
     * count tallies the fields that match the snapshot in ensureModify and is reset to 0 on each
     * call.
     */
    private int count,n;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.verify_member_private_info);
        // Views must be found before any later step touches them, and getIntentData must run
        // before doEventByfromPage, which branches on fromPage. The fetch is asynchronous, so its
        // response reaches setViewsData only after the listeners set up below are in place.
        findViews();
        getIntentData();
        viewEvent();
        doEventByfromPage();
        birthDayEvent();
    }

    private void doEventByfromPage() {
        // 0 replaces jModel with a fresh default model, 1 starts the fetch, and any other value,
        // such as 2, keeps the model created at field initialization and leaves the form empty.
        switch (fromPage){
            case 0:
                jModel = new JsonModel();
                break;
            case 1:
                getOneUserPrivateInfo();
                break;
        }
    }

    /**
     * Serves both as the Gson target for server responses and as the form's working state; both
     * response handlers treat state 100 as success.
     */
    private class JsonModel{
        private int state;

        private String memberId;
        private String userName;
        private int memberLevel;
        private int approvalState;

        private String weChatId;
        private String privateEmail;
        private int gender;
        private int country;
        private int region;
        private String homeAddress;
        /**
         * This default is what gets sent as Birthday when no date is picked and no fetch supplied
         * one.
         */
        private String birthday = "0000-00-00";
        private String hobby;
    }

    private void birthDayEvent() {
        tv_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog view is inflated on each tap, and the picker is not initialised
                // from jModel.birthday, so it opens at its own default date.
                View view = getLayoutInflater().inflate(R.layout.dialog_select_birthday, null);
                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                final DatePicker dp_birthday = (DatePicker) view.findViewById(R.id.dp_birthday);
                Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
                Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
                // 创建自定义样式的Dialog
                final MyDialogControl builder = new MyDialogControl(VerifyMemberPrivateInfoActivity.this, 0, 0,
                        view, R.style.dialog_update);
                dp_birthday.setCalendarViewShown(false);
                tv_title.setText("选择生日");
                bt_ensure.setText("确定");

                // 确定按钮的监听
                bt_ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DatePicker months run 0 to 11, hence the +1. The parts are not
                        // zero-padded, so 5 March 2001 becomes "2001-3-5". ensureModify compares
                        // this text with the fetched birthday as plain strings, so the same date
                        // written by the server as "2001-03-05" counts as a change.
                        jModel.birthday = String.valueOf(dp_birthday.getYear()) + "-" + String.valueOf(dp_birthday.getMonth()+1) + "-" + String.valueOf(dp_birthday.getDayOfMonth());
                        tv_birthday.setText(jModel.birthday);
                        // The dialog closes only after both jModel and the label are written,
                        // which keeps them in step; cancel leaves both as they were.
                        builder.cancel();
                    }
                });

                //点击取消按钮
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builder.cancel();
                    }
                });
                builder.show();
            }
        });
        // Runs on user taps and also when setViewsData calls performClick, so the fetched gender
        // reaches jModel through this path as well.
        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) VerifyMemberPrivateInfoActivity.this.findViewById(radioButtonId);
                //获取值
                // The gender code is taken from the button's text. "先生" maps to 0 and any other
                // text maps to 1, so the layout labels must match this literal.
                if (rb.getText().toString().equals("先生")) {
                    //先生
                    jModel.gender = 0;
                }else {
                    //女士
                    jModel.gender = 1;
                }
            }
        });
    }

    private void viewEvent() {
        // Country names come from CommonValues.countrySelect. The spinner position, not the text,
        // is what gets stored and sent as Country.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, CommonValues.countrySelect);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_selectCountry.setAdapter(adapter);
        sp_selectCountry.setOnItemSelectedListener(new SpinnerSelectedListenerCountry());
        // The region spinner gets no adapter here; its list is supplied when the country listener
        // runs.
        sp_selectRegion.setOnItemSelectedListener(new SpinnerSelectedListenerRegion());
    }

    private class SpinnerSelectedListenerCountry implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position serves as the country code, so the third entry is stored as 2.
            if (jModel != null)
                jModel.country = position;
            // Positions 0 to 9 each have their own region array; a higher position leaves adapter
            // holding whatever it last held.
            switch (position){
                case 0:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_0);
                    break;
                case 1:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_1);
                    break;
                case 2:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_2);
                    break;
                case 3:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_3);
                    break;
                case 4:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_4);
                    break;
                case 5:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_5);
                    break;
                case 6:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_6);
                    break;
                case 7:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_7);
                    break;
                case 8:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_8);
                    break;
                case 9:
                    adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_9);
                    break;
            }
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_selectRegion.setAdapter(adapter);
            // The previous region is kept if the new list is long enough, otherwise the first
            // entry is chosen. For example, region 5 with a 3-entry list gives selection 0. Any
            // resulting selection event stores the shown position through the region listener.
            sp_selectRegion.setSelection(jModel.region < adapter.getCount() ? jModel.region : 0);
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class SpinnerSelectedListenerRegion implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The position serves as the region code sent as Region.
            if (jModel != null)
                jModel.region = position;
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private void findViews() {
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);
        et_privateEmail = (EditText) findViewById(R.id.et_privateEmail);
        et_homeAddress = (EditText) findViewById(R.id.et_homeAddress);
        et_hobby = (EditText) findViewById(R.id.et_hobby);
        rg_gender = (RadioGroup) findViewById(R.id.rg_gender);
        sp_selectCountry = (Spinner) findViewById(R.id.sp_selectCountry);
        sp_selectRegion = (Spinner) findViewById(R.id.sp_selectRegion);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra gives 0, the new-member flow.
        fromPage = intent.getIntExtra("fromPage", 0);
        password = intent.getStringExtra("password");
    }

    /**
     *
     * 查询用户个人信息
     *
     */
    private void getOneUserPrivateInfo(){
        // This dialog is dismissed once the answer is in.
        pd = ProgressDialog.show(this, "", "正在查询,请稍后...");
        HashMap<String,Object> map=new HashMap<String, Object>();
        // Only the phone and token are sent; they identify the session for the query.
        map.put("UserPhone", CommonValues.UserPhone);
        map.put("Token", CommonValues.Token);
        final JSONObject jsonObject =new JSONObject(map);
        String httpUrl= CommonValues.AppUrl+ "User/GetOneUserPrivateInfo";
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response is parsed into the same JsonModel type the form uses.
                    Type listType = new TypeToken<JsonModel>(){}.getType();
                    JsonModel jsonModel = gson.fromJson(response.toString(),listType);
                    if (jsonModel.state == 100){
                        // This snapshot of the server's values is the baseline ensureModify
                        // compares against. It is assigned only here, so with no successful fetch
                        // ensureModify skips the comparison.
                        model = jsonModel;
                        // Only these four are copied because they normally reach jModel through
                        // listeners, not text fields. setViewsData fills the text fields, and they
                        // are read back at submit time.
                        jModel.birthday = jsonModel.birthday;
                        jModel.gender = jsonModel.gender;
                        jModel.country = jsonModel.country;
                        jModel.region = jsonModel.region;
                        //获取信息成功
                        setViewsData(jsonModel);
                    }else {
                        // On any state other than 100, the fields are not shown and jModel keeps
                        // its defaults.
                        getServerStateCode(jsonModel.state,null);
                    }
                    // Reached after either branch of the state check.
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a transport failure the dialog closes and a toast reports it; the form keeps
                // its defaults and model stays null, so a later submit skips the comparison.
                pd.dismiss();
                ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
            }
        });
        // mRequestQueue is inherited. Volley runs the request in the background and delivers the
        // listener callbacks on the main thread.
        mRequestQueue.add(jr);
    }

    /**
     * Pushes fetched values into the views. The selections and clicks here may fire the listeners,
     * which write the same values back into jModel.
     */
    private void setViewsData(JsonModel jsonModel) {
        et_homeAddress.setText(jsonModel.homeAddress);
        et_wechat.setText(jsonModel.weChatId);
        tv_birthday.setText(jsonModel.birthday);
        et_privateEmail.setText(jsonModel.privateEmail);
        et_hobby.setText(jsonModel.hobby);
        // The stored country code is used directly as the spinner index.
        sp_selectCountry.setSelection(jsonModel.country);
        // Gender codes other than 0 and 1 leave both radio buttons unchecked.
        switch (jsonModel.gender){
            case 0:
                //先生
                radioMale.performClick();
                break;
            case 1:
                //女士
                radioFemale.performClick();
                break;
        }
        // This applies the same country-to-region mapping as the country listener, directly, so
        // the region spinner can show the fetched region straight away.
        switch (jsonModel.country){
            case 0:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_0);
                break;
            case 1:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_1);
                break;
            case 2:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_2);
                break;
            case 3:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_3);
                break;
            case 4:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_4);
                break;
            case 5:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_5);
                break;
            case 6:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_6);
                break;
            case 7:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_7);
                break;
            case 8:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_8);
                break;
            case 9:
                adapter = new ArrayAdapter<String>(VerifyMemberPrivateInfoActivity.this, android.R.layout.simple_spinner_item, CommonValues.regionSelect_9);
                break;
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_selectRegion.setAdapter(adapter);
        sp_selectRegion.setSelection(jsonModel.region);
    }

    /**
     * Text fields are read only here, just before comparing or submitting, so typing does not
     * change jModel until the submit button is pressed.
     */
    private void getUserFromViewInfo() {
        jModel.weChatId = et_wechat.getText().toString();
        jModel.privateEmail = et_privateEmail.getText().toString();
        jModel.homeAddress = et_homeAddress.getText().toString();
        jModel.hobby = et_hobby.getText().toString();
    }

    /**
     * Takes a View so it can act as a click handler.
     */
    public void ensureModify(View v){
        count = 0;
        getUserFromViewInfo();
        // With no snapshot (a new member or a failed fetch) there is nothing to compare, so the
        // email check and confirm dialog follow directly.
        if (model == null){
            showDialog();
        }else if (jModel != null){
            // Each text check calls equals on the snapshot's value, so these assume the server
            // returned every text field.
            if (model.weChatId.equals(jModel.weChatId)) {
                count++;
            }
            if (model.privateEmail.equals(jModel.privateEmail)) {
                count++;
            }
            if (model.gender == jModel.gender) {
                count++;
            }
            // Country and region count as one check, so a change in either one makes it fail.
            if (model.country == jModel.country && model.region == jModel.region) {
                count++;
            }
            if (model.homeAddress.equals(jModel.homeAddress)) {
                count++;
            }
            if (model.birthday.equals(jModel.birthday)) {
                count++;
            }
            if (model.hobby.equals(jModel.hobby)) {
                count++;
            }
            // Seven checks are made above (country and region together), so count reaches 7 only
            // when every one matches the snapshot.
            if (count >= 7) {
                // For example, editing only the hobby leaves count at 6, so the confirm dialog is
                // shown instead of this toast.
                ToastControl.showToast(getApplicationContext(),"未做任何修改", CommonValues.ToastShowTime);
            }else {
                showDialog();
            }
        }
    }

    private void showDialog() {
        // An empty email passes, and a non-empty one only needs an "@". For example, "abc" is
        // rejected while "" and "a@b" pass; nothing else about the format is checked.
        if (jModel.privateEmail.indexOf("@") == -1 && jModel.privateEmail.length() != 0){
            ToastControl.showToast(getApplicationContext(),"请输入正确格式的邮箱", CommonValues.ToastShowTime);
        }else {
            View view = getLayoutInflater().inflate(R.layout.dialog_update, null);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            Button bt_ensure = (Button) view.findViewById(R.id.bt_ensure);
            Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
            // 创建自定义样式的Dialog
            final MyDialogControl builder = new MyDialogControl(VerifyMemberPrivateInfoActivity.this, 0, 0,
                    view, R.style.dialog_update);
            tv_title.setText("确定提交审核");
            bt_ensure.setText("提交");
            tv_content.setText("确定提交个人信息?");
            //点击提交,上传用户信息
            bt_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // IsNetAviliable and getServerStateCode are inherited. Without a network, code
                    // 0 is reported and no request is made.
                    if (IsNetAviliable()) {
                        // The progress dialog is shown here, before submitPrivateInfo, and is
                        // dismissed by that request's response or error handler.
                        pd = ProgressDialog.show(VerifyMemberPrivateInfoActivity.this, "", "正在提交,请稍后...");
                        submitPrivateInfo();
                    } else {
                        getServerStateCode(0, "");
                    }
                    // The confirm dialog closes in both branches.
                    builder.cancel();
                }
            });
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.cancel();
                }
            });
            builder.show();
        }

    }

    private void submitPrivateInfo(){
        // The body holds the session identifiers, the intent password and every form value from
        // jModel, with Gender, Country and Region sent as ints.
        HashMap<String,Object> map=new HashMap<String, Object>();
        map.put("UserPhone", CommonValues.UserPhone);
        map.put("Token", CommonValues.Token);
        map.put("Password", password);
        map.put("WeChatID", jModel.weChatId);
        map.put("PrivateEmail", jModel.privateEmail);
        map.put("Gender", jModel.gender);
        map.put("Country", jModel.country);
        map.put("Region", jModel.region);
        map.put("HomeAddress", jModel.homeAddress);
        map.put("Birthday", jModel.birthday);
        map.put("Hobby", jModel.hobby);
        final JSONObject jsonObject =new JSONObject(map);
        String httpUrl= CommonValues.AppUrl+ "User/SubmitPrivateInfo";
        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, httpUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Type listType = new TypeToken<JsonModel>(){}.getType();
                    JsonModel jsonModel = gson.fromJson(response.toString(),listType);
                    // On success, navigation runs before pd.dismiss; calling finish does not stop
                    // the rest of this handler.
                    if (jsonModel.state == 100){
                        //提交成功
                        toActivityEventByFromPage();
                    }else {
                        // Other state codes go to the inherited handler, and the screen stays open
                        // so the user can try again.
                        getServerStateCode(jsonModel.state,null);
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure leaves jModel unchanged, so pressing submit again resends
                // the same values.
                pd.dismiss();
                ToastControl.showToast(getApplicationContext(), "网络连接失败", CommonValues.ToastShowTime);
            }
        });
        mRequestQueue.add(jr);
    }

    /**
     * fromPage 0 ends at the login screen and 1 or 2 simply closes, matching returnBack and onKeyDown.
     */
    private void toActivityEventByFromPage() {
        // Values other than 0, 1 and 2 show no toast and do not navigate.
        switch(fromPage){
            case 0:
                ToastControl.showToast(getApplicationContext(), "提交成功,请登录", CommonValues.ToastShowTime);
                // Login is started before finish, so it is the next screen shown.
                Intent intent = new Intent(getApplicationContext(), UserLoginAct.class);
                startActivity(intent);
                finish();
                break;
            case 1:
            case 2:
                ToastControl.showToast(getApplicationContext(), "提交成功", CommonValues.ToastShowTime);
                finish();
                break;
        }
    }

    public void returnBack(View v){
        // Handles the on-screen back control with the same routing; values other than 0, 1 and 2
        // do nothing.
        switch(fromPage){
            case 0:
                Intent intent = new Intent(getApplicationContext(), UserLoginAct.class);
                startActivity(intent);
                finish();
                break;
            case 1:
            case 2:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            // Only fromPage 0 opens login. Unlike returnBack, every other value closes the screen
            // here.
            if(fromPage == 0){
                Intent intent = new Intent(getApplicationContext(), UserLoginAct.class);
                startActivity(intent);
                finish();
            }else {
                finish();
            }
        }
        // Returns false for every key, so the event is not marked as handled and the default key
        // handling still runs.
        return false;
    }
}
