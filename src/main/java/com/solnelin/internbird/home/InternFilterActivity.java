/*
 * Lets the user edit three filter groups, day pay, work days per week and education, each shown as
 * a grid of options. For each group the caller passes the option labels and a selection array. The
 * activity updates those arrays from adapter callbacks and returns them under the same extra keys
 * with result code 1 when the keep button is pressed. Leaving through the back icon returns no
 * arrays.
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

/**
 * Describe: 实习筛选条件筛选页
 */
public class InternFilterActivity extends BaseActivity {
    private ImageView ivBack;
    private Button btnKeep;
    private WithScrollGridView wsgvDayPay;
    private WithScrollGridView wsgvWeekDays;
    private WithScrollGridView wsgvEdu;

    private ArrayList list_day_pay;
    private ArrayList list_week_days;
    private ArrayList list_edu;

    private CommonRadioAdapter dayPayAdapter;
    private CommonRadioAdapter weekDaysAdapter;
    private CommonRadioAdapter eduAdapter;

    /**
     * Selection flags passed in by the caller, with positions reported by each adapter used as
     * indexes into its array. The callbacks write into these arrays and the keep button returns
     * them.
     */
    private boolean[] array_day_pay_select;
    private boolean[] array_week_days_select;
    private boolean[] array_edu_select;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_intern_filter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBoot() {
        // These empty lists are replaced in initData by the intent's lists, so they only matter
        // until then.
        list_day_pay = new ArrayList();
        list_week_days = new ArrayList();
        list_edu = new ArrayList();

        dayPayAdapter = new CommonRadioAdapter(this);
        weekDaysAdapter = new CommonRadioAdapter(this);
        eduAdapter = new CommonRadioAdapter(this);
    }

    @Override
    public void initView() {
        ivBack = findView(R.id.iv_back);
        wsgvDayPay = findView(R.id.wsgv_day_pay);
        wsgvWeekDays = findView(R.id.wsgv_work_days);
        wsgvEdu = findView(R.id.wsgv_edu);
        btnKeep = findView(R.id.btn_keep);
    }

    @Override
    public void initData() {
        // All six extras are expected. A missing one comes back null, and the callbacks below read
        // each array's length.
        list_day_pay = getIntent().getStringArrayListExtra("list_day_pay");
        list_week_days = getIntent().getStringArrayListExtra("list_week_days");
        list_edu = getIntent().getStringArrayListExtra("list_edu");

        array_day_pay_select = getIntent().getBooleanArrayExtra("array_day_pay");
        array_week_days_select = getIntent().getBooleanArrayExtra("array_week_days");
        array_edu_select = getIntent().getBooleanArrayExtra("array_edu");

        dayPayAdapter.setRadioList(list_day_pay);
        dayPayAdapter.setSelectArray(array_day_pay_select);
        wsgvDayPay.setAdapter(dayPayAdapter);
        dayPayAdapter.setRadioBack(new CommonIntInterface() {
            @Override
            public void setCommonCallback(int... items) {

                // For each index, the inner loop overwrites the flag once per reported item, so
                // the last item decides. With length 3 and items {1} the array becomes false,
                // true, false; with items {0, 2} only index 2 ends true; with no items nothing
                // changes.
                for (int i = 0; i < array_day_pay_select.length; i++) {

                    for (int item : items) {
                        if (item == i) {
                            array_day_pay_select[i] = true;
                        } else {
                            array_day_pay_select[i] = false;
                        }
                    }
                }
                // The adapter is handed the array again and redrawn so the grid shows the new
                // choice.
                dayPayAdapter.setSelectArray(array_day_pay_select);
                dayPayAdapter.notifyDataSetChanged();


            }
        });

        weekDaysAdapter.setRadioList(list_week_days);
        weekDaysAdapter.setSelectArray(array_week_days_select);
        wsgvWeekDays.setAdapter(weekDaysAdapter);
        weekDaysAdapter.setRadioBack(new CommonIntInterface() {
            @Override
            public void setCommonCallback(int... items) {

                // Same rule as the day pay group: only the last reported position stays selected.
                for (int i = 0; i < array_week_days_select.length; i++) {

                    for (int item : items) {
                        if (item == i) {
                            array_week_days_select[i] = true;
                        } else {
                            array_week_days_select[i] = false;
                        }
                    }
                }
                weekDaysAdapter.setSelectArray(array_week_days_select);
                weekDaysAdapter.notifyDataSetChanged();
            }
        });
        eduAdapter.setRadioList(list_edu);
        eduAdapter.setSelectArray(array_edu_select);
        wsgvEdu.setAdapter(eduAdapter);
        eduAdapter.setRadioBack(new CommonIntInterface() {
            @Override
            public void setCommonCallback(int... items) {

                // Same rule again for education: the last reported position is the only one left
                // true.
                for (int i = 0; i < array_edu_select.length; i++) {

                    for (int item : items) {
                        if (item == i) {
                            array_edu_select[i] = true;
                        } else {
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
                // Closing here sets no result, so no selection arrays go back to the caller.
                MyActivityManager.getInstance().popOneActivity(InternFilterActivity.this);
            }
        });

        btnKeep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result extras reuse the input keys, so the caller reads them back under the
                // names it wrote. Result code 1 marks a saved filter.
                Intent intent = new Intent();
                intent.putExtra("array_day_pay", array_day_pay_select);
                intent.putExtra("array_week_days", array_week_days_select);
                intent.putExtra("array_edu", array_edu_select);

                setResult(1, intent);
                MyActivityManager.getInstance().popOneActivity(InternFilterActivity.this);

            }
        });
    }
}
