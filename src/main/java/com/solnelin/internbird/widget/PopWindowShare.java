/*
 * Full-screen popup that shows six share targets in a grid and reports the tapped index to a
 * PosInterface callback. Construction inflates the layout, sets size, focus and animation,
 * attaches the inner adapter, then wires the listeners. A tap on the background view or on any
 * item dismisses the popup. Item order comes from the two parallel arrays, so the callback's
 * position identifies the target.
 */
package com.solnelin.internbird.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.PosInterface;

/**
 * 类描述：分享弹窗
 */
public class PopWindowShare extends PopupWindow {
    private LayoutInflater inflater;
    private View mView, mViewBg;
    private GridView gvShare;
    private ShareAdapter shareAdapter;
    private PosInterface posInterface;
    /**
     * Labels and icons are parallel arrays. Index i in one must match index i in the other, and
     * both must have the same length, because getCount uses this array while getView also indexes
     * shareImgs. For example, position 4 is "复制链接" with share_iv_copy.
     */
    private String shareName[] = {"微信好友", "朋友圈", "微博", "QQ", "复制链接", "浏览器打开"};
    private int shareImgs[] = {R.drawable.share_iv_weixin, R.drawable.share_iv_friends, R.drawable.share_iv_weibo, R.drawable.share_iv_qq, R.drawable.share_iv_copy, R.drawable.share_iv_browser};

    public PopWindowShare(Context context) {
        inflater = LayoutInflater.from(context);
        initView();
        initData();
        initEvent();
    }

    /**
     * Must be set before any item is tapped, because the item listener calls it without a null
     * check.
     */
    public void setShareCallback(PosInterface posInterface) {
        this.posInterface = posInterface;
    }

    private void initView() {
        mView = inflater.inflate(R.layout.pop_share, null);
        this.setContentView(mView);
        mViewBg = mView.findViewById(R.id.view_sPopBg);
        gvShare = (GridView) mView.findViewById(R.id.gv_share);
    }

    private void initData() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events such as back. With outside touch off and a
        // full-screen size, dismissal comes from the background view's click or an item tap.
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(android.R.style.Animation_Toast);
        shareAdapter = new ShareAdapter();
        gvShare.setAdapter(shareAdapter);
    }

    private void initEvent() {
        mViewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        gvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the raw grid position, 0 to 5, which callers match against the order of
                // shareName.
                posInterface.setPosCallback(position);
                dismiss();
            }
        });
    }

    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareName.length;
        }

        @Override
        public Object getItem(int position) {
            // Nothing uses item objects or ids here. The click listener works from the position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_pop_share, null);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_sShareName);
                viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_sShareIcon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(shareName[position]);
            viewHolder.ivIcon.setImageResource(shareImgs[position]);
            return convertView;
        }

        class ViewHolder {
            TextView tvName;
            ImageView ivIcon;
        }
    }
}
