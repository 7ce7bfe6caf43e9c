/*
 * Hosts five tab pages as child activities inside one screen and switches between them. Each show
 * method first sets which of ten tab-bar icons are visible, then calls the private startActivity,
 * which starts the child through the local activity manager and swaps its window view into
 * layout_showContent. childViews maps each child id to its last view and currentTag names the
 * visible one, so a switch hides the old view before showing the new. The public click methods and
 * the launch intent's toPageNum pick the page shown.
 */
package com.torbenor.hsh;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.industry.IndustryNewsActivity;
import com.torbenor.hsh.livelihood.LivelihoodAct;
import com.torbenor.hsh.moreOper.MoreOperateGridViewAct;
import com.torbenor.hsh.mycontrol.ToastControl;
import com.torbenor.hsh.product.ProductTabAct;
import com.torbenor.hsh.service.ServiceActivity;

import java.util.HashMap;
import java.util.Map;

public class MenuTabFramworkAct extends ActivityGroup{
	private ImageView  red_ponit;
	private String currentTag = "";
	private int toPageNum = 0;
	private RelativeLayout policy_logo_02,policy_logo_01,industry_news_logo_02,industry_news_logo_01,
	 mid_logo_light1,mid_logo_normal,service_02,service_01,
	 more_logo_02,more_logo_01;

	/**
	 * Maps each child id to the decor view last shown for it; entries are replaced, never removed.
	 */
	private Map<String, View> childViews = new HashMap<String, View>();
	private RelativeLayout layout_showContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.tab_menu_framework);
        findViews();
        // The default 3 shows only the more page; 0 starts every page in turn so each child is
        // created, ending on industry news because each call hides the previous view. Any other
        // value starts no child.
        toPageNum = getIntent().getIntExtra("toPageNum", 3);
        switch(toPageNum){
            case 0:
           	 showMoreOp();
           	 showJCH();
           	 showPolicyNews();
           	 shouLivelihood();
           	 showIndustryNews();
           	break;
            case 3:
           	 showMoreOp();
           	break;
        }
        // Registers this instance in CommonValues.mapActivity under "menuTabFramworkAct", so other
        // code can reach it by that key.
        CommonValues.mapActivity.put("menuTabFramworkAct", MenuTabFramworkAct.this);
    }
	/**
	 * 0 hides the red dot and any other value shows it.
	 */
	public void setPonit(int states){
		if(states==0){
			red_ponit.setVisibility(View.GONE);
		}else{
			red_ponit.setVisibility(View.VISIBLE);
		}
	}
    /** 
     * 初始化view 
     */  
    private void findViews() {
    	layout_showContent = (RelativeLayout) findViewById(R.id.layout_showContent);
    	red_ponit = (ImageView)findViewById(R.id.red_ponit);
    	policy_logo_02 = (RelativeLayout)findViewById(R.id.policy_logo_02);
    	policy_logo_01 = (RelativeLayout)findViewById(R.id.policy_logo_01);
    	industry_news_logo_02 = (RelativeLayout)findViewById(R.id.industry_news_logo_02);
    	industry_news_logo_01 = (RelativeLayout)findViewById(R.id.industry_news_logo_01);
    	mid_logo_light1 = (RelativeLayout)findViewById(R.id.mid_logo_light1);
    	mid_logo_normal = (RelativeLayout)findViewById(R.id.mid_logo_normal);
    	service_02 = (RelativeLayout)findViewById(R.id.service_02);
    	service_01 = (RelativeLayout)findViewById(R.id.service_01);
    	more_logo_02 = (RelativeLayout)findViewById(R.id.more_logo_02);
    	more_logo_01 = (RelativeLayout)findViewById(R.id.more_logo_01);
    }
    /**
     * 显示行业新闻界面
     */
    private void showIndustryNews() {
    	// Each show method leaves exactly one member of each of the five icon pairs visible and
    	// flips one pair to its first member; here it is the policy_logo pair.
    	setVisibilityViews(View.VISIBLE,View.GONE,View.GONE,View.VISIBLE,View.GONE,
    			View.VISIBLE,View.GONE,View.VISIBLE,View.GONE,View.VISIBLE);
		Intent intent = new Intent(this,IndustryNewsActivity.class);
		startActivity("industryActivity", intent);
	}
    /**
     * Arguments follow field order, two per icon pair, and each is a View visibility constant.
     */
    private void setVisibilityViews(int policy_logo_02,int policy_logo_01,int industry_news_logo_02,int industry_news_logo_01,
   		 int mid_logo_light1,int mid_logo_normal,int service_02,int service_01,int more_logo_02,int more_logo_01){
    	this.policy_logo_02.setVisibility(policy_logo_02);
    	this.policy_logo_01.setVisibility(policy_logo_01);
    	this.industry_news_logo_02.setVisibility(industry_news_logo_02);
    	this.industry_news_logo_01.setVisibility(industry_news_logo_01);
    	this.mid_logo_light1.setVisibility(mid_logo_light1);
    	this.mid_logo_normal.setVisibility(mid_logo_normal);
    	this.service_02.setVisibility(service_02);
    	this.service_01.setVisibility(service_01);
    	this.more_logo_02.setVisibility(more_logo_02);
    	this.more_logo_01.setVisibility(more_logo_01);
    }
    /**
     * 显示政策新闻界面
     */
    private void showPolicyNews() {
    	setVisibilityViews(View.GONE,View.VISIBLE,View.GONE,View.VISIBLE,View.VISIBLE,
    			View.GONE,View.GONE,View.VISIBLE,View.GONE,View.VISIBLE);
    	Intent intent = new Intent(this,ProductTabAct.class);
       	startActivity("policyActivity", intent);
	}
    /**
     * 显示今彩汇界面
     */
    private void showJCH() {
    	setVisibilityViews(View.GONE,View.VISIBLE,View.GONE,View.VISIBLE,View.GONE,
    			View.VISIBLE,View.VISIBLE,View.GONE,View.GONE,View.VISIBLE);
    	Intent intent = new Intent(this,ServiceActivity.class);
    		startActivity("serviceActivity", intent);
		
	}
    /**
     * 显示更多操作界面
     */
    private void showMoreOp() {
    	setVisibilityViews(View.GONE,View.VISIBLE,View.GONE,View.VISIBLE,View.GONE,
    			View.VISIBLE,View.GONE,View.VISIBLE,View.VISIBLE,View.GONE);
    	  Intent intent = new Intent(this, MoreOperateGridViewAct.class);
          startActivity("MoreOperateGridViewAct", intent);
	}
    /** 
     * 通过Activity的ID跳转到界面 
     */  
    private void startActivity(String id, Intent intent) {  
        Window window = null;  
        try {  
            // currentTag starts as "", so on the first switch no view is found and nothing is
            // hidden.
            if (currentTag != null) {  
                View currentView = childViews.get(currentTag);  
                if (currentView != null) {  
                    currentView.setVisibility(View.GONE);  
                }  
            }  
            currentTag = id;  
            View view = childViews.get(id);  
            // The manager keys children by id and may reuse the child for that id or create it
            // again, so the decor view can differ from the one stored.
            window = getLocalActivityManager().startActivity(id, intent);  
            View newView = window.getDecorView();  
            // A replaced view is detached from its parent so the container does not keep a stale
            // copy.
            if (newView != view && view != null && view.getParent() != null) {
                ViewGroup vg = (ViewGroup) (view.getParent());  
                vg.removeView(view);  
            }  
            childViews.put(id, newView);  
            if (newView != null) {  
                newView.setVisibility(View.VISIBLE);  
                newView.setFocusableInTouchMode(true);  
                ((ViewGroup) newView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);  
                // Only detached views are added, since adding a view that already has a parent
                // throws.
                if (newView.getParent() == null) {  
                    layout_showContent.addView(newView, new RelativeLayout.LayoutParams(  
                            RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));  
                }  
                // Focus moves to the page just shown.
                newView.requestFocus();
            }  
        } catch (Exception e) {
        	// Any failure while switching is logged and reported with a toast instead of crashing.
        	e.printStackTrace();
        	ToastControl.showToast(this.getApplicationContext(), "切换页面异常",
					CommonValues.ToastShowTime);
        } 
    }  
    /**
     * button点击事件，行业新闻
     */
	public void industryNews(View v){
		// The click handlers ignore their View argument and catch any exception from the switch.
		try {
			showIndustryNews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * button点击事件，政策通
	 */
	public void policyNews(View v){
		try {
			showPolicyNews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * button点击事件，今彩汇
	 */
	public void huiLife(View v){
		try {
			showJCH();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * button点击事件，更多
	 */
	public void moreOperate(View v){
		try {
			showMoreOp();
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	/**
	 * button点击事件，民生模块
	 */
	public void livelihood(View v){
		try {
			shouLivelihood();
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	/**
	 * 显示民生页面
	 */
	public void shouLivelihood(){
		// This flips the industry_news_logo pair, not a pair named after this page.
		setVisibilityViews(View.GONE,View.VISIBLE,View.VISIBLE,View.GONE,View.GONE,
    			View.VISIBLE,View.GONE,View.VISIBLE,View.GONE,View.VISIBLE);
    	Intent intent = new Intent(this,LivelihoodAct.class);
    		startActivity("Livelihood", intent);
	}
}
