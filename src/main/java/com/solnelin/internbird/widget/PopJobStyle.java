/*
 * Full-screen popup for choosing a job category in up to three levels. A grid lists the top-level
 * types. Row 0 means no choice and reports (0, 0, 0); any other row switches to a left list of
 * subtypes and a right list that follows the left selection. A right-list pick reports (parent,
 * left, right) positions through PopJobTypeCallback and dismisses. setList must supply data before
 * the grid works, and setPopJSCallback must run before any pick, because both report paths call
 * the callback directly. setInitStyle resets the header and grid for the next showing.
 */
package com.solnelin.internbird.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.JobStyleAdapter;
import com.solnelin.internbird.adapter.JobStyleLeftAdapter;
import com.solnelin.internbird.adapter.JobStyleRightAdapter;
import com.solnelin.internbird.bean.JobType;

import java.util.List;

/**
 * 搜索工作类别弹出框 注意，第二页工作类别新加页面
 * 
 */
public class PopJobStyle extends PopupWindow {

	private Activity context;
	private LayoutInflater inflater;
	private PopJobTypeCallback popJobTypeCallback;
	private View pop_view;
	private LinearLayout llType, llTypeLayout;
	private TextView tvName;
	private ImageView ivTypeImg;
	private GridView gvJobType;
	private ListView lvLeft, lvRight;
	private List<JobType> list_jobType;
	private JobStyleAdapter jobTypeAdapter;
	private JobStyleLeftAdapter leftAdapter;
	private JobStyleRightAdapter rightAdapter;
	/**
	 * is_first_pop is true while the grid page is active, and is_show tracks whether the grid is
	 * shown on that page. is_init stays true until a right-list pick and chooses the header text
	 * in setInitStyle.
	 */
	private boolean is_first_pop = true, is_show = true, is_init = true;
	private int parent_pos_second;// 二级页面对应的一级类别位置
	/**
	 * Parent position of the last right-list pick; setInitStyle reads it when is_init is false.
	 */
	private int parentPos;

	public PopJobStyle(Activity context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		initView();
		initData();
		initEvent();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void initView() {
		pop_view = inflater.inflate(R.layout.pop_job_style, null);
		setContentView(pop_view);
		llType = (LinearLayout) pop_view.findViewById(R.id.ll_jsType);
		tvName = (TextView) pop_view.findViewById(R.id.tv_jsTypeName);
		tvName.setText("选择类别");
		ivTypeImg = (ImageView) pop_view.findViewById(R.id.iv_jsTypeImg);
		ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
		gvJobType = (GridView) pop_view.findViewById(R.id.gv_jsJobType);
		llTypeLayout = (LinearLayout) pop_view.findViewById(R.id.ll_jsTypeLayout);
		lvLeft = (ListView) pop_view.findViewById(R.id.lv_jsLeft);
		lvRight = (ListView) pop_view.findViewById(R.id.lv_jsRight);
	}

	private void initData() {
		leftAdapter = new JobStyleLeftAdapter(context);
		rightAdapter = new JobStyleRightAdapter(context);
		// 设置宽高、焦点和背景
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(false);
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());
		// 设置动画效果
		setAnimationStyle(android.R.style.Animation_Toast);
	}

	private void initEvent() {
		llType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关键在于通过按钮来控制 is_first_pop，这样就可以区分是首页还是二级页面
				if (is_first_pop) {
					// 根据is_show 控制颜色、箭头、切换
					is_show = is_show ? false : true;
					// Once is_show is false the header turns grey and the grid hides. The next tap
					// turns the header green again and shows the grid.
					if (!is_show) {
						tvName.setTextColor(context.getResources().getColor(R.color.font_center_black));
						ivTypeImg.setBackgroundResource(R.drawable.search_paixu);
						gvJobType.setVisibility(View.GONE);
						llTypeLayout.setVisibility(View.GONE);
					} else {
						tvName.setTextColor(context.getResources().getColor(R.color.font_green));
						ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
						gvJobType.setVisibility(View.VISIBLE);
						llTypeLayout.setVisibility(View.GONE);
					}
				} else {
					// This branch also runs on the first header tap after a right-list pick,
					// because that pick leaves is_first_pop false while the grid is already
					// visible.
					is_first_pop = true;
					gvJobType.setVisibility(View.VISIBLE);
					llTypeLayout.setVisibility(View.GONE);
				}

			}
		});
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: after parent 3 was chosen, tapping left row 2 highlights that row and
				// reloads the right list for (3, 2). Both adapters are set again so the lists
				// redraw.
				leftAdapter.setColor(position);
				lvLeft.setAdapter(leftAdapter);
				rightAdapter.setRightList(parent_pos_second, position, list_jobType);
				lvRight.setAdapter(rightAdapter);
			}
		});
	}

	public void setList(final List<JobType> list_jobType) {
		this.list_jobType = list_jobType;
		// An empty list leaves the grid with no adapter and no selection callback.
		if (list_jobType.size() != 0) {
			jobTypeAdapter = new JobStyleAdapter(context, list_jobType);
			gvJobType.setAdapter(jobTypeAdapter);

			jobTypeAdapter.setJobTypeCallback(new JobStyleAdapter.JobTypeCallBack() {
				@SuppressWarnings("deprecation")
				@Override
				public void setTypePos(int pos) {
					// 要注意，0应该是默认的选项而非其他数据源
					if (pos != 0) {
						// Example: tapping grid item 3 stores 3 for later left-list taps and puts
						// that type's name in the header. It then opens the second page with left
						// row 0 highlighted and the right list loaded for (3, 0).
						is_first_pop = false;
						parent_pos_second = pos;
						tvName.setText(list_jobType.get(pos).getParent_type_name());
						tvName.setTextColor(context.getResources().getColor(R.color.font_green));
						gvJobType.setVisibility(View.GONE);
						llTypeLayout.setVisibility(View.VISIBLE);
						leftAdapter.setLeftList(pos, list_jobType);
						leftAdapter.setColor(0);
						lvLeft.setAdapter(leftAdapter);
						rightAdapter.setRightList(pos, 0, list_jobType);
						lvRight.setAdapter(rightAdapter);
						// Registered again on each parent choice. It keeps the parent position
						// that the right adapter passes, restores the grid for the next opening,
						// reports the pick and closes the popup.
						rightAdapter.setJtRight(new JobStyleRightAdapter.JobTypeRightCallback() {
							@Override
							public void setJtRight(int parent_pos, int leftPos, int rightPos) {
								// 将不需要放到数据源内的pos提取出来
								parentPos = parent_pos;
								is_init = false;
								tvName.setText(list_jobType.get(parentPos).getParent_type_name());
								tvName.setTextColor(context.getResources().getColor(R.color.font_green));
								gvJobType.setVisibility(View.VISIBLE);
								llTypeLayout.setVisibility(View.GONE);
								popJobTypeCallback.setPopJTCallback(parentPos, leftPos, rightPos);
								dismiss();
							}
						});
					} else {
						is_init = true;
						// 所有的pos都为0的时候，说明此时没有任何选择
						popJobTypeCallback.setPopJTCallback(0, 0, 0);
						dismiss();
					}
				}
			});
		}
	}

	// 设置为初始化状况
	public void setInitStyle() {
		// The default prompt shows until a right-list pick; after that the header shows the picked
		// parent's name. A row-0 pick sets is_init back to true.
		if (is_init) {
			tvName.setText("选择类别");
		} else {
			tvName.setText(list_jobType.get(parentPos).getParent_type_name());
		}
		tvName.setTextColor(context.getResources().getColor(R.color.font_green));
		ivTypeImg.setBackgroundResource(R.drawable.search_paixuclick);
		gvJobType.setVisibility(View.VISIBLE);
		llTypeLayout.setVisibility(View.GONE);
	}

	// 设置回调
	public void setPopJSCallback(PopJobTypeCallback popJobTypeCallback) {
		this.popJobTypeCallback = popJobTypeCallback;
	}

	public interface PopJobTypeCallback {
		void setPopJTCallback(int parentPos, int leftPos, int rightPos);
	}

}
