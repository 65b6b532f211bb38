/*
 * Lets the user pick one graduation-year option and one education option, then hands the choices
 * back to the caller. The option labels and the current selection flags arrive as intent extras.
 * Each grid's adapter gets its label list and flag array, and its selection callback rewrites that
 * same array in place and redraws. The keep button returns both arrays with result code 2, while
 * the back button closes the screen without setting a result.
 */
package com.solnelin.internbird.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.CommonRadioAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.help.CommonIntInterface;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.widget.WithScrollGridView;

import java.util.ArrayList;

public class SchoolFilterActivity extends BaseActivity {

	private ImageView ivBack;
	private WithScrollGridView wsgvYear,wsgvEdu;
	private Button btnKeep;
	
	private CommonRadioAdapter yearAdapter,eduAdapter;
	
	private ArrayList<String> list_year,list_edu;
	/**
	 * Selection flags, one per option at the same position in list_year and list_edu; they are
	 * read from the intent and returned as they stand after the callbacks change them.
	 */
	private boolean[] array_year_select,array_edu_select;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_school_filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initBoot() {
		yearAdapter=new CommonRadioAdapter(this);
		eduAdapter=new CommonRadioAdapter(this);
		list_year=new ArrayList<String>();
		list_edu=new ArrayList<String>();
	}

	@Override
	public void initView() {
		ivBack=findView(R.id.iv_back);
		wsgvYear=findView(R.id.wsgv_year_pay);
		wsgvEdu=findView(R.id.wsgv_edu);
		btnKeep=findView(R.id.btn_keep);
	}

	@Override
	public void initData() {
		// All four extras must be present: the callbacks read the arrays' lengths, and the
		// adapters are given these same objects.
		list_year=getIntent().getStringArrayListExtra("list_year");
		list_edu=getIntent().getStringArrayListExtra("list_edu");
		array_year_select=getIntent().getBooleanArrayExtra("array_year_select");
		array_edu_select=getIntent().getBooleanArrayExtra("array_edu_select");
		
		yearAdapter.setRadioList(list_year);
		yearAdapter.setSelectArray(array_year_select);
		wsgvYear.setAdapter(yearAdapter);
		yearAdapter.setRadioBack(new CommonIntInterface() {
			
			@Override
			public void setCommonCallback(int... arg) {
				// The last index in arg decides each slot, so a single index 2 on four options
				// gives false, false, true, false; an index beyond the array leaves every slot
				// false.
				for (int i = 0; i < array_year_select.length; i++) {
					for(int a : arg ){
						if (a==i) {
							array_year_select[i] = true;
						}else{
							array_year_select[i] = false;
						}	
					}
				}
				yearAdapter.setSelectArray(array_year_select);
				yearAdapter.notifyDataSetChanged();
			}
		});
		
		eduAdapter.setRadioList(list_edu);
		eduAdapter.setSelectArray(array_edu_select);
		wsgvEdu.setAdapter(eduAdapter);
		eduAdapter.setRadioBack(new CommonIntInterface() {
			
			@Override
			public void setCommonCallback(int... arg) {
				for (int i = 0; i < array_edu_select.length; i++) {
					for(int a : arg ){
						if (a==i) {
							array_edu_select[i] = true;
						}else{
							array_edu_select[i] = false;
						}	
					}
				}
				eduAdapter.setSelectArray(array_edu_select);
				eduAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.getInstance().popOneActivity(SchoolFilterActivity.this);
			}
		});
		
		btnKeep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("array_year_select", array_year_select);
				intent.putExtra("array_edu_select", array_edu_select);
				// The caller gets the two flag arrays back only under result code 2.
				setResult(2, intent);
				MyActivityManager.getInstance().popOneActivity(SchoolFilterActivity.this);
			}
		});
	}

}
