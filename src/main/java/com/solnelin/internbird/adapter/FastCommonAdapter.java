/*
 * Builds the rows of an invitation list, one row per Invite, from the list passed to setInviteList
 * and a status style fixed at construction. getView reuses inflated rows through a ViewHolder kept
 * in the view's tag. It fills in the job details, picks intern or campus pay formatting from the
 * channel type, and shows or hides the contact and accept/refuse areas according to the status.
 * Taps on accept or refuse go back to the caller through the callback set with setFastCB, with the
 * row position and a status code.
 */
package com.solnelin.internbird.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.bean.Invite;
import com.solnelin.internbird.help.CommonIntInterface;
import com.solnelin.internbird.help.FastStyleEnum;
import com.solnelin.internbird.util.ToastUtils;
import com.solnelin.internbird.util.VerifyUtil;

import java.util.List;

public class FastCommonAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount and getView read it directly, so setInviteList must run before
	 * the list is displayed.
	 */
	private List<Invite> list_invite;
	private LayoutInflater inflater;
	private Context context;
	private FastStyleEnum fastStyleEnum;
	/**
	 * Called directly from the accept and refuse listeners, so setFastCB must be called before
	 * either button can be tapped.
	 */
	private CommonIntInterface commonIntInterface;
	public FastCommonAdapter(Context context,FastStyleEnum fastStyleEnum) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.fastStyleEnum = fastStyleEnum;
	}
	public void setInviteList(List<Invite> list_invite){
		this.list_invite = list_invite;
	}
	//设置快招邀约回调
	public void setFastCB(CommonIntInterface commonIntInterface) {
		this.commonIntInterface = commonIntInterface;
	}
	@Override
	public int getCount() {
		return list_invite.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once and cached in the tag. Later calls only read the holder
		// back.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_fast_common, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_fcName);
			viewHolder.tvTime  = (TextView) convertView.findViewById(R.id.tv_fcTime);
			viewHolder.tvCompany = (TextView) convertView.findViewById(R.id.tv_fcCompany);
			viewHolder.tvCity = (TextView) convertView.findViewById(R.id.tv_fcCity);
			viewHolder.tvDays = (TextView) convertView.findViewById(R.id.tv_fcDays);
			viewHolder.tvPay = (TextView) convertView.findViewById(R.id.tv_fcPay);
			viewHolder.llContact = (LinearLayout) convertView.findViewById(R.id.ll_fcContact);
			viewHolder.tvContact = (TextView) convertView.findViewById(R.id.tv_fcContact);
			viewHolder.llDealMethod = (LinearLayout) convertView.findViewById(R.id.ll_fcDealMethod);
			viewHolder.tvRefuse = (TextView) convertView.findViewById(R.id.tv_fcRefuse);
			viewHolder.tvAccept = (TextView) convertView.findViewById(R.id.tv_fcAccept);
			viewHolder.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		final Invite invite = list_invite.get(position);
		//职位名称
		viewHolder.tvName.setText(invite.getJob_name());
		viewHolder.tvCompany.setText(invite.getCompany_name());
		viewHolder.tvCity.setText(invite.getCity());
		viewHolder.tvDays.setText(invite.getWorkdays() + "天/周");
		viewHolder.tvPay.setText(invite.getMin_payment()+"-"+invite.getMax_payment()+"/天");
		/**
		 * 区分实习职位和校招职位
		 */
		if(invite.getChannel_type() == 1 || invite.getChannel_type() == 2){
			viewHolder.tvMark.setText("");
			viewHolder.tvDays.setVisibility(View.VISIBLE);
			//薪资：面议或按天计
			if(invite.getMax_payment() == 0){
				viewHolder.tvPay.setText("面议");
				viewHolder.tvPay.setCompoundDrawables(null, null, null, null);
			}else{
				viewHolder.tvPay.setText("  "+invite.getMin_payment()+"-"+invite.getMax_payment()+"/天");
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.iv_salary);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first or the icon would not appear.
				drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.tvPay.setCompoundDrawables(drawable1, null, null, null);
			}
		}else{
			viewHolder.tvMark.setText("（校招职位）");
			viewHolder.tvDays.setVisibility(View.GONE);
			//薪资：面议或按年计（万）
			if(invite.getMax_payment() == 0){
				viewHolder.tvPay.setText("面议");
				viewHolder.tvPay.setCompoundDrawables(null, null, null, null);
			}else{
				// Campus pay is divided by 10000 to show it in 万 per year, so a stored 150000 is
				// shown as 15.
				viewHolder.tvPay.setText("  "+invite.getMin_payment()/10000+"-"+invite.getMax_payment()/10000+"万/年");
				Drawable drawable1 = context.getResources().getDrawable(R.drawable.iv_salary);
				drawable1.setBounds(0,0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
				viewHolder.tvPay.setCompoundDrawables(drawable1, null, null, null);
			}
		}

		//时间处理
		viewHolder.tvTime.setText(VerifyUtil.timeShow(invite.getCreate_time()));
		// Each branch sets both areas because recycled rows keep whatever the previous status
		// left. Waiting invites show accept and refuse, accepted ones show the HR email, and
		// refused or expired ones show neither.
		switch (fastStyleEnum) {
		case FAST_WAIT:
			viewHolder.llContact.setVisibility(View.GONE);
			viewHolder.llDealMethod.setVisibility(View.VISIBLE);
			break;
		case FAST_ACCEPT:
			viewHolder.llContact.setVisibility(View.VISIBLE);
			viewHolder.llDealMethod.setVisibility(View.GONE);
			viewHolder.tvContact.setText(invite.getHr_email());
			break;
		case FAST_REFUSE:
			viewHolder.llContact.setVisibility(View.GONE);
			viewHolder.llDealMethod.setVisibility(View.GONE);
			break;
		case FAST_EXPIRE:
			viewHolder.llContact.setVisibility(View.GONE);
			viewHolder.llDealMethod.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		/**
		 * 联系方式
		 */
		//联系邮箱
		viewHolder.tvContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("mailto:"+invite.getHr_email());
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				// resolveActivity returns null when no app handles mailto. Starting the intent
				// anyway would throw, so a toast is shown instead.
				if (intent.resolveActivity(context.getPackageManager()) != null){
					context.startActivity(intent);
				}else{
					ToastUtils.show(context, "没有邮件客户端");
				}
			}
		});
		/**
		 * 处理状态
		 */
		//接受
		viewHolder.tvAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 2 reports acceptance of the invite at this position; the refuse button
				// below reports code 3.
				commonIntInterface.setCommonCallback(position, 2);
			}
		});
		//拒绝
		viewHolder.tvRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonIntInterface.setCommonCallback(position, 3);
			}
		});
		
		return convertView;
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		TextView tvName,tvTime,tvCompany,tvCity,tvDays,tvPay,tvContact,tvRefuse,tvAccept,tvMark;
		LinearLayout llContact,llDealMethod;
	}

}
