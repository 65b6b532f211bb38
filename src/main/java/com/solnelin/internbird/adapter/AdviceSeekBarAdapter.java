/*
 * Shows a fixed list of four feedback score rows (visual, ease of use, usefulness, service), each
 * with a name, a SeekBar and a grade label. While the user drags, the label follows the progress
 * band. On release, the bar snaps to the centre of its band and the adapter reports the row
 * position and the snapped value through the CommonIntInterface set with setSeekbarCB. That
 * callback must be set before any bar is released.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.help.CommonIntInterface;

/**
 * 意见反馈拖动条（分数）的adapter写法,主要用于意见反馈页面
 */
public class AdviceSeekBarAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Receives (row position, snapped progress) from onStopTrackingTouch; null until setSeekbarCB
	 * is called.
	 */
	private CommonIntInterface commonIntInterface;// adapter和activity直接交互的接口

	public AdviceSeekBarAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	public void setSeekbarCB(CommonIntInterface commonIntInterface) {
		this.commonIntInterface = commonIntInterface;
	}

	@Override
	public int getCount() {
		// The row count ignores any data, so the rows and their names come only from the switch in
		// getView.
		return 4;// 写死，每一个adapter对应四个滑杆
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.adapter_advice_seekbar, null);
			holder.tvName = (TextView) view.findViewById(R.id.tv_aName);
			holder.tvGrade = (TextView) view.findViewById(R.id.tv_aGrade);
			holder.sbGradeNum = (SeekBar) view.findViewById(R.id.sb_aGradeNum);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Picks the row name by position; positions 0 to 3 are the only ones getCount ever yields.
		switch (position) {
		case 0:
			holder.tvName.setText("视觉满意度");

			break;
		case 1:
			holder.tvName.setText("易用满意度");

			break;
		case 2:
			holder.tvName.setText("功能实用性");

			break;
		case 3:
			holder.tvName.setText("服务满意度");

			break;
		}
		// A new listener is set on every bind, so a recycled row reports its current position and
		// writes to its own holder's grade label.
		holder.sbGradeNum
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Progress is snapped to the middle of a 60-wide band (0, 60, 120, 180, 240, 300).
				// For example, a release at 75 falls in [30, 90), snaps to 60 and shows "失望".
				// Anything at or above 270 snaps to 300.
				if (seekBar.getProgress() < 30) {
					seekBar.setProgress(0);
					holder.tvGrade.setText("");
				} else if (seekBar.getProgress() >= 30
						&& seekBar.getProgress() < 90) {
					seekBar.setProgress(60);
					holder.tvGrade.setText("失望");
				} else if (seekBar.getProgress() >= 90
						&& seekBar.getProgress() < 150) {
					seekBar.setProgress(120);
					holder.tvGrade.setText("不满");
				} else if (seekBar.getProgress() >= 150
						&& seekBar.getProgress() < 210) {
					seekBar.setProgress(180);
					holder.tvGrade.setText("一般");
				} else if (seekBar.getProgress() >= 210
						&& seekBar.getProgress() < 270) {
					seekBar.setProgress(240);
					holder.tvGrade.setText("满意");
				} else {
					seekBar.setProgress(300);
					holder.tvGrade.setText("惊喜");
				}
				// Sends the snapped value, not the raw release value, so the receiver only sees 0,
				// 60, 120, 180, 240 or 300.
				commonIntInterface.setCommonCallback(position,
						seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Uses the same band edges as onStopTrackingTouch but only updates the label, so
				// the text matches the value the bar will snap to on release.
				if (seekBar.getProgress() < 30) {
					holder.tvGrade.setText("");
				} else if (seekBar.getProgress() >= 30
						&& seekBar.getProgress() < 90) {
					holder.tvGrade.setText("失望");
				} else if (seekBar.getProgress() >= 90
						&& seekBar.getProgress() < 150) {
					holder.tvGrade.setText("不满");
				} else if (seekBar.getProgress() >= 150
						&& seekBar.getProgress() < 210) {
					holder.tvGrade.setText("一般");
				} else if (seekBar.getProgress() >= 210
						&& seekBar.getProgress() < 270) {
					holder.tvGrade.setText("满意");
				} else {
					holder.tvGrade.setText("惊喜");
				}

			}
		});
		return view;
	}

	class ViewHolder {
		TextView tvName, tvGrade;
		SeekBar sbGradeNum;
	}
}
