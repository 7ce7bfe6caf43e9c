/*
 * Feeds a list view with activity entries, drawing each row from one inflated layout that holds
 * two alternative sections. Callers fill the internal list through one of three setters (append,
 * replace, or keep types 1 and 2 then append), and none of them calls notifyDataSetChanged, so
 * that must follow for the list view to redraw. getView reuses a view holder kept in the row's
 * tag, fills the rl_02 section for type 1 entries and the rl_01 section for all other types, and
 * loads pictures through the shared ImageLoader with the options built in the constructor.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.LivelihoodListInfo;

import java.util.ArrayList;
import java.util.List;

public class LivelihoodAdapter extends BaseAdapter {
    private Context context;
    private final LayoutInflater inflater;

    private DisplayImageOptions options;
    /**
     * Owned by the adapter and never reassigned, so every setter changes this same list in place
     * and getView and getItem read from it by position.
     */
    private List<LivelihoodListInfo> list = new ArrayList<LivelihoodListInfo>();
    public LivelihoodAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Shows live_loading while a picture loads and loadpic when the URL is empty; decoded
        // pictures are kept in the memory cache so rows scrolled back into view can be served from
        // it.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.live_loading)
                .showImageForEmptyUri(R.drawable.loadpic)
                .cacheInMemory(true)
                .build();
    }

    /**
     * 设置数据
     */
    public  void setmDatas(List<LivelihoodListInfo> list) {
        // Appends after whatever is already held, so ten held entries plus a page of ten gives
        // twenty; nothing is removed.
        this.list.addAll(list);
    }

    public void setmData(List<LivelihoodListInfo> list) {
        // Clearing first means only the given entries are shown afterwards.
        this.list.clear();
        this.list.addAll(list);
    }
    public  void  setmDatasByType(List<LivelihoodListInfo> mDatas){
        // Builds the result in a separate list so the held list is not changed while it is being
        // read. Entries of type 1 or 2 already held are kept in their order and the new ones go
        // after them: held [type 1, type 3, type 2] with new [X] ends as [type 1, type 2, X].
        List<LivelihoodListInfo> list = new ArrayList<LivelihoodListInfo>();
        for (int i=0;i<this.list.size();i++){
            LivelihoodListInfo info = this.list.get(i);
            if (info.getType() ==1 || info.getType() ==2){
                list.add(info);
            }
        }
        list.addAll(mDatas);
        // The result is copied back into the existing list object, so the field keeps referring to
        // the adapter's own list.
        this.list.clear();
        this.list.addAll(list);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public LivelihoodListInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view inflates the layout and looks up the children of both sections; a
        // recycled view brings its holder back through the tag set below, so the lookups run once
        // per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_notbegin, null);
            holder = new ViewHolder();
            holder.tv_countDown = (TextView) convertView.findViewById(R.id.tv_countDown);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_companyName = (TextView) convertView.findViewById(R.id.tv_companyName);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.live_state_jb = (ImageView)convertView.findViewById(R.id.live_state);
            holder.iv_money = (ImageView) convertView.findViewById(R.id.iv_money);
            holder.tv_live_money = (TextView) convertView.findViewById(R.id.tv_live_money);

            holder.iv_pic_1 = (ImageView) convertView.findViewById(R.id.iv_pic1);
            holder.tv_title_1 = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.tv_companyName_1 = (TextView) convertView.findViewById(R.id.tv_companyName1);
            holder.tv_time_1 = (TextView) convertView.findViewById(R.id.tv_time1);
            holder.tv_address_1 = (TextView) convertView.findViewById(R.id.tv_address1);
            holder.iv_money_1 = (ImageView) convertView.findViewById(R.id.iv_money1);
            holder.tv_live_money_ = (TextView) convertView.findViewById(R.id.tv_live_money_);

            holder.rl_01 = (RelativeLayout) convertView.findViewById(R.id.rl_01);
            holder.rl_02 = (RelativeLayout) convertView.findViewById(R.id.rl_02);
            holder.rl_before = (RelativeLayout) convertView.findViewById(R.id.rl_before);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LivelihoodListInfo info = list.get(position);
        // Type 1 entries fill the views without suffix, including the countdown, state icon and
        // before-start badge; any other type fills the views suffixed _1. Each branch sets the
        // visibility of rl_01 and rl_02 both, because a recycled view may last have shown the
        // other section.
        if (info.getType() ==1){
            holder.tv_countDown.setText(info.getCurrentTime());
            // getBannerUrl must not return null here, since equals is called on the result.
            String picTag = info.getBannerUrl();

            ImageLoader.getInstance().displayImage(info.getBannerUrl(),holder.iv_pic,options);
            if(picTag.equals(holder.iv_pic.getTag())){
                holder.iv_pic.setTag(picTag);
            }
            holder.tv_title.setText(info.getActTitle());
            holder.tv_companyName.setText(info.getOrganizer());
            holder.tv_time.setText(info.getActivityStartTime());
            holder.tv_address.setText(info.getHoldPlace());

            // If any of the three states is -1, the state icon and the price are cleared, so a
            // recycled row shows no price of the item it held before.
            if (info.getState_bebeing() == -1 ||info.getState_advance()==-1||info.getState_end()==-1) {//开始后不显示
                holder.live_state_jb.setImageResource(0);
                holder.iv_money.setVisibility(View.GONE);
                holder.tv_live_money.setText("");
            } else {
                // A price of exactly 0 hides the money icon and shows the text 免费; any other price
                // shows the icon and the price cast to int, so any fractional part is dropped.
                if(info.getSignPrice() == 0){
                    holder.iv_money.setVisibility(View.GONE);//免费
                    holder.tv_live_money.setText("免费");
                }else {
                    holder.iv_money.setVisibility(View.VISIBLE);//付费
                    holder.tv_live_money.setText(""+(int)info.getSignPrice());
                }

            }

            if (info.getStateBefore() == 1){//活动开始前直播图标显示
                holder.rl_before.setVisibility(View.VISIBLE);
            }else{
                holder.rl_before.setVisibility(View.GONE);
            }
            holder.rl_01.setVisibility(View.GONE);
            holder.rl_02.setVisibility(View.VISIBLE);
        }else {

            String pic1Tag = info.getBannerUrl();
            // The picture is requested only when the URL differs from the one last tagged on this
            // view, so rebinding a recycled row to the same entry keeps its image without a new
            // request. This branch also needs a non-null banner URL.
            if(!pic1Tag.equals(holder.iv_pic_1.getTag())) {
                ImageLoader.getInstance().displayImage(info.getBannerUrl(), holder.iv_pic_1, options);
                holder.iv_pic_1.setTag(pic1Tag);
            }
            holder.tv_title_1.setText(info.getActTitle());
            holder.tv_companyName_1.setText(info.getOrganizer());
            holder.tv_time_1.setText(info.getActivityStartTime());
            holder.tv_address_1.setText(info.getHoldPlace());
            if(info.getSignPrice() == 0){
                holder.iv_money_1.setVisibility(View.GONE);//免费
                holder.tv_live_money_.setText("免费");
            }else {
                holder.iv_money_1.setVisibility(View.VISIBLE);//付费
                holder.tv_live_money_.setText(""+(int)info.getSignPrice());
            }

            // Hiding rl_before here keeps a before-start badge from a type 1 row out of a recycled
            // row of another type.
            holder.rl_01.setVisibility(View.VISIBLE);
            holder.rl_02.setVisibility(View.GONE);
            holder.rl_before.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public TextView tv_countDown,tv_title,tv_companyName,tv_time,tv_address,tv_live_money;
        public ImageView iv_pic,iv_money,live_state_jb;
        public RelativeLayout rl_01,rl_02,rl_before;
        public TextView tv_title_1,tv_companyName_1,tv_time_1,tv_address_1,tv_live_money_;
        public ImageView iv_pic_1,iv_money_1;

    }

}
