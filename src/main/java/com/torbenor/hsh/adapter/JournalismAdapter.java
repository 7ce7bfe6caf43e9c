/*
 * Feeds a news list whose rows take one of three shapes, chosen by each item's type. Type 1 shows
 * a swipeable strip of child items with indicator dots, and type 2 shows the Shanghai, Shenzhen
 * and Hang Seng index figures. Any other value shows a single news row. getView binds one holder
 * that knows all three sections and makes exactly one of them visible. The strip's pages, dots and
 * page adapter live in adapter fields that every type-1 bind overwrites, so MyListener and
 * MyAdapter read the state of the most recently bound strip.
 */
package com.torbenor.hsh.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torbenor.hsh.NewChildViewPager;
import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.HengSheng;
import com.torbenor.hsh.entity.Journalism;
import com.torbenor.hsh.entity.Market;
import com.torbenor.hsh.industry.JournalismFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JournalismAdapter extends BaseAdapter {
    // 适配器已知的条目集合
    private List<Journalism> list = new ArrayList<Journalism>();
    // LayoutInflater是布局解析器，主要作用是通过解析layout布局文件将其解析到界面上。
    private final LayoutInflater inflater;
    // 要加载的图片类
    private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
    /**
     * Scratch reference used while inflating pages in initViewPage. It ends up holding the last
     * page built.
     */
    private View item;             //视图描述
    /**
     * formatter1 parses the stored publish time in full, and formatter prints only its month and
     * day.
     */
    public SimpleDateFormat formatter;        //格式化时间（MM-dd）
    public SimpleDateFormat formatter1;       //格式化时间(yyyy-MM-dd HH:mm:ss)
    /**
     * Set by MyAdapter.instantiateItem to the picture view of the page being created, just for the
     * displayImage call that follows.
     */
    private ImageView image;      //图片容器
    /**
     * Child items of the most recently bound type-1 row. getView assigns the item's own list, and
     * initViewPage, initIndicator and MyAdapter.instantiateItem all read it.
     */
    private List<Journalism> viewPageList = new ArrayList<Journalism>();//ViewPage容器
    /**
     * One dot per page. initViewPage sizes it, initIndicator fills it and onPageSelected indexes
     * it by page position.
     */
    private ImageView indicator_imgs[];//指示器圆点
    private Context context;
    private MyAdapter adapterViewpage;//ViewPage适配器

    /**
     * 构造函数
     *
     * @param context
     */
    public JournalismAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        formatter = new SimpleDateFormat("MM-dd");
        formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // No stub image is set for loading. Pictures are kept on disc but not in memory, and
        // IN_SAMPLE_INT decodes them scaled down by a whole-number sample size.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loadpic)   //设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(android.R.drawable.ic_delete)//设置图片加载/解码过程中错误时候显示的图片
                .displayer(new RoundedBitmapDisplayer(5))//设置成圆角图片
                .cacheInMemory(false) //设置下载的图片是否缓存在内存中
                .considerExifParams(true)   //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();// 创建配置过得DisplayImageOption对象
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * 往内存中添加数据
     *
     * @param datas
     */
    public void setmDatas(List<Journalism> datas) {
        // Appends to the list already held, while setmData below clears it first. Neither method
        // notifies the view, so notifyDataSetChanged must follow for the list to redraw.
        this.list.addAll(datas);
    }

    /**
     * 清空内存中的数据后重新添加
     *
     * @param datas
     */
    public void setmData(List<Journalism> datas) {
        this.list.clear();
        this.list.addAll(datas);
    }

    @Override
    public Journalism getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 定义一个ViewHolder对象
        ViewHolder viewHolder;
        // A new view gets the child views of every section looked up once and stored in its tag. A
        // recycled view reuses them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_journalism,
                    null);
            viewHolder = new ViewHolder();
            //定义部分=======================================
            viewHolder.rl_listData = (RelativeLayout) convertView
                    .findViewById(R.id.rl_listData);
            viewHolder.rl_gupiaoData = (RelativeLayout) convertView
                    .findViewById(R.id.rl_gupiaoData);
            viewHolder.rl_gupiao = (RelativeLayout) convertView
                    .findViewById(R.id.rl_gupiao);
            viewHolder.iv_newsPic = (ImageView) convertView
                    .findViewById(R.id.iv_newsPic);
            viewHolder.tv_newsTitle = (TextView) convertView
                    .findViewById(R.id.tv_newsTitle);
            viewHolder.tv_read = (TextView) convertView
                    .findViewById(R.id.tv_read);
            viewHolder.tv_comment_num = (TextView) convertView
                    .findViewById(R.id.tv_comment_num);
            viewHolder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            viewHolder.hot = (ImageView) convertView
                    .findViewById(R.id.hot);
            viewHolder.shanghaiIndex = (TextView) convertView.findViewById(R.id.shanghaiIndex);
            viewHolder.shanghaiRise = (TextView) convertView.findViewById(R.id.shanghaiRise);
            viewHolder.shanghaiPercent = (TextView) convertView.findViewById(R.id.shanghaiPercent);
            viewHolder.shenzhenIndex = (TextView) convertView.findViewById(R.id.shenzhenIndex);
            viewHolder.shenzhenRise = (TextView) convertView.findViewById(R.id.shenzhenRise);
            viewHolder.shenzhenPercent = (TextView) convertView.findViewById(R.id.shenzhenPercent);
            viewHolder.hangsengIndex = (TextView) convertView.findViewById(R.id.hangsengIndex);
            viewHolder.hangsengRise = (TextView) convertView.findViewById(R.id.hangsengRise);
            viewHolder.hangsengPercent = (TextView) convertView.findViewById(R.id.hangsengPercent);
            viewHolder.viewPager = (NewChildViewPager) convertView
                    .findViewById(R.id.viewPager);
            viewHolder.viewGroup = (LinearLayout) convertView
                    .findViewById(R.id.viewGroup);

            convertView.setTag(viewHolder);
        } else {
            // 如果有缓存，直接从缓存中拿
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Journalism j = list.get(position);
        // 将数据绑定到对象中
        try {
            // Every branch sets the visibility of all three sections, because a recycled view may
            // arrive showing another type's section.
            if (j.getType() == 1) {
                // The item's child list is taken as is, and initViewPage then rebuilds the pages
                // and dots on every bind of this row.
                viewPageList = j.getListChildren();
                initViewPage(viewHolder.viewPager, viewHolder.viewGroup);
                viewHolder.rl_gupiaoData.setVisibility(View.VISIBLE);
                viewHolder.rl_listData.setVisibility(View.GONE);
                viewHolder.rl_gupiao.setVisibility(View.GONE);
            } else if (j.getType() == 2) {
                viewHolder.rl_gupiaoData.setVisibility(View.GONE);
                viewHolder.rl_listData.setVisibility(View.GONE);
                viewHolder.rl_gupiao.setVisibility(View.VISIBLE);
                //设置顶部大盘指标数据
                JournalismFragment.MarketJsonModel model = j.getJsonModel();
                setDataShangHaiOrShenZhen(model.getShanghai(), viewHolder.shanghaiIndex, viewHolder.shanghaiRise, viewHolder.shanghaiPercent);
                setDataShangHaiOrShenZhen(model.getShenzhen(), viewHolder.shenzhenIndex, viewHolder.shenzhenRise, viewHolder.shenzhenPercent);
                setHengShengData(model.getHSI(), viewHolder.hangsengIndex, viewHolder.hangsengRise, viewHolder.hangsengPercent);
            } else {
                //当为1的时候显示热门标签
                if (j.getState() == 1) {
                    viewHolder.hot.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hot.setVisibility(View.GONE);
                }

                // The picture is requested on every bind of a news row. An empty URI shows
                // loadpic.
                ImageLoader.getInstance().displayImage(j.getPicURL(), viewHolder.iv_newsPic,
                        options);
                viewHolder.tv_newsTitle.setText(j.getTitle());
                // When getClickNum yields null, String.valueOf gives "null" and the row shows 0
                // reads. Otherwise the count is followed by the reading label.
                viewHolder.tv_read.setText(String.valueOf(j.getClickNum()).equals("null") ? "0阅读" : j.getClickNum() + "阅读");
                viewHolder.tv_comment_num.setText(String.valueOf(j.getCommentNum()));
                // Reparses the full timestamp and keeps only month and day. Text that does not
                // match yyyy-MM-dd HH:mm:ss throws, and the catch skips the remaining lines, so
                // the section visibilities stay as the recycled view had them.
                viewHolder.tv_time.setText(formatter.format(formatter1.parse(j.getPublishTime())));
                viewHolder.tv_newsTitle.setText(j.getTitle());
                viewHolder.rl_gupiaoData.setVisibility(View.GONE);
                viewHolder.rl_listData.setVisibility(View.VISIBLE);
                viewHolder.rl_gupiao.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            //出现异常就打印
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 初始化ViewPage
     *
     * @param mViewPager
     * @param viewGroup
     */
    private void initViewPage(NewChildViewPager mViewPager, LinearLayout viewGroup) {
        //将viewGroup的子视图清空
        viewGroup.removeAllViews();
        // Builds one page view per child item, each showing the child's title. Pictures load
        // later, when the pager instantiates a page. An empty child list gives a pager with no
        // pages and no dots.
        List<View> list = new ArrayList<View>();
        indicator_imgs = new ImageView[viewPageList.size()];
        for (int i = 0; i < viewPageList.size(); i++) {
            item = inflater.inflate(R.layout.item_viewpage, null);
            TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
            tv_title.setText(viewPageList.get(i).getTitle());
            list.add(item);
        }
        // A new page adapter and listener replace the previous ones on this pager each time the
        // row is bound.
        adapterViewpage = new MyAdapter(list);
        mViewPager.setAdapter(adapterViewpage);
        mViewPager.setOnPageChangeListener(new MyListener());

        // Must run after indicator_imgs is sized above, since initIndicator fills it by index.
        initIndicator(viewGroup);

    }

    /**
     * ViewPage滑动时监听
     */
    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Resets every dot to small and then enlarges the one at the selected page index arg0.
            for (int i = 0; i < indicator_imgs.length; i++) {
                indicator_imgs[i].setBackgroundResource(R.drawable.circle_small);
            }
            indicator_imgs[arg0].setBackgroundResource(R.drawable.circle_big);
        }

    }

    /**
     * ViewPager的适配器
     */
    private class MyAdapter extends PagerAdapter {

        private List<View> mList;

        public MyAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();

        }

        // 判断一个View是否和一个Object关联，如果是就返回true
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        // 从ViewGroup中移出当前View
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page. The view stays in mList and is added again when the pager
            // re-instantiates that position.
            container.removeView(mList.get(position));
        }

        // 创建一个View
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reads the picture URL from the adapter's viewPageList field at the moment the page
            // is created, and reloads it into the page's iv_pic each time the page is added.
            View view = mList.get(position);
            image = (ImageView) view.findViewById(R.id.iv_pic);
            ImageLoader.getInstance().displayImage(viewPageList.get(position).getPicURL(), image,
                    options);
            container.addView(mList.get(position));
            return mList.get(position);
        }

        /**
         * Counts how many upcoming getItemPosition calls must report POSITION_NONE after a
         * notifyDataSetChanged.
         */
        private int mChildCount = 0;

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * 设置notify时刷新ViewPage
         */
        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be rebuilt. After notifyDataSetChanged on 3 pages, the next 3
            // calls return POSITION_NONE, so the pager destroys and re-instantiates them. Later
            // calls fall back to the default result.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);

        }

    }

    /**
     * 初始化指示器圆点
     */
    private void initIndicator(LinearLayout viewGroup) {
        // Dots are 15 by 15 pixels, with 7-pixel side margins and 10-pixel top and bottom margins.
        // The first page starts selected, so dot 0 is big and the rest are small.
        for (int i = 0; i < viewPageList.size(); i++) {

            ImageView imgView = new ImageView(context);
            // 设置布局 宽，高
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(15, 15);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            indicator_imgs[i] = imgView;

            if (i == 0) {
                indicator_imgs[i].setBackgroundResource(R.drawable.circle_big);
            } else {
                indicator_imgs[i].setBackgroundResource(R.drawable.circle_small);
            }

            viewGroup.addView(indicator_imgs[i]);
        }
    }

    /**
     * 设置上证或深证的数据
     *
     * @param mk
     * @param index
     * @param rise
     * @param percent
     */
    private void setDataShangHaiOrShenZhen(Market mk, TextView index, TextView rise, TextView percent) {
        // Shows curdot as the index, the rate as the percentage and curprice as the change amount.
        // The colour depends on the rate alone.
        setTextColor(mk.getRate(), index, rise, percent);
        setText(index, rise, percent, mk.getCurdot(),
                mk.getRate(), mk.getCurprice());
    }


    /**
     * 设置恒生的数据
     *
     * @param hs
     * @param index
     * @param rise
     * @param percent
     */
    private void setHengShengData(HengSheng hs, TextView index, TextView rise, TextView percent) {
        // Uses the same layout as the mainland indexes, except that the change amount comes from
        // getGrowth.
        setTextColor(hs.getRate(), index, rise, percent);
        setText(index, rise, percent,
                hs.getCurdot(), hs.getRate(), hs.getGrowth());
    }

    /**
     * 设置TextView的内容
     *
     * @param index
     * @param rise
     * @param percent
     * @param nowpri
     * @param calculation
     * @param calculationRise
     */
    private void setText(TextView index, TextView rise, TextView percent, double nowpri, double calculation, double calculationRise) {
        // Only the index goes through formatScale. The rate and change are printed as plain double
        // text, so a rate of 0.5 shows as "0.5%" and a change of 12.0 as "12.0".
        index.setText(String.valueOf(formatScale(nowpri)));
        percent.setText(calculation + "%");
        rise.setText(String.valueOf(calculationRise));
    }

    /**
     * 设置颜色的选择
     *
     * @param calculation
     * @param index
     * @param rise
     * @param percent
     */
    private void setTextColor(double calculation, TextView index, TextView rise, TextView percent) {
        //判断字符串中是否包含-（准确，因为是涨跌比率）
        boolean contains = String.valueOf(calculation).contains("-");
        // A rate of -0.5 prints as "-0.5" and turns the three views green. -0.0 also contains "-".
        // A non-negative rate sets the layout's red again, which a recycled row may have lost.
        int color = contains ? context.getResources().getColor(R.color.green) : 0xFFE53935;
        index.setTextColor(color);
        percent.setTextColor(color);
        rise.setTextColor(color);
    }


    /**
     * Holds the views of all three row shapes, so one recycled view can be rebound as any type.
     */
    private static class ViewHolder {
        public ImageView iv_newsPic;                //图片
        public RelativeLayout rl_listData;          //列表视图
        public RelativeLayout rl_gupiaoData;        //大盘指标
        public TextView tv_newsTitle;               //显示新闻文本
        public TextView tv_read;                    //阅读数
        public TextView tv_comment_num;             //评论数
        public TextView tv_time;                    //时间
        public ImageView hot;                       //热门标签
        public RelativeLayout rl_gupiao;
        public TextView shanghaiIndex;              //上证指数
        public TextView shanghaiRise;               //上证涨跌幅
        public TextView shanghaiPercent;            //上证涨跌比率
        public TextView shenzhenIndex;               //深证指数
        public TextView shenzhenRise;                //深证涨跌幅
        public TextView shenzhenPercent;             //深证涨跌比率
        public TextView hangsengIndex;               //恒生指数
        public TextView hangsengRise;                //恒生涨跌幅
        public TextView hangsengPercent;             //恒生涨跌比率
        public NewChildViewPager viewPager;          //滚动的新闻栏
        public LinearLayout viewGroup;               //滚动的小圆点
    }

    /**
     * 处理四舍五入
     *
     * @param value
     * @return
     */
    private double formatScale(double value) {
        // Rounds twice. DecimalFormat first keeps at most 3 decimals using its default HALF_EVEN
        // rounding, then setScale rounds to 2 with HALF_UP. For example, 3021.4567 becomes
        // "3021.457" and then 3021.46, while 1.0049 becomes "1.005" and then 1.01. The text is
        // written with a point whatever the device's locale, because BigDecimal reads it back.
        DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
        BigDecimal bd = new BigDecimal(df.format(value));
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

}
