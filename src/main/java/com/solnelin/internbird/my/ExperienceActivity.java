/*
 * Lists one kind of resume experience, chosen by the "exp_style" extra: 1 education, 2 project, 3
 * campus, 4 internship. The matching list arrives in the intent and is shown through an adapter in
 * the scrolling list. When the add row is tapped, the list is passed on to an edit screen. The
 * edit screen sends the whole updated list back with a result code (42, 45, 46 or 47), and a new
 * adapter is built around it. Only one of the four lists is used on a given screen; the others
 * stay empty.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.CommonExpAdapter;
import com.solnelin.internbird.adapter.EducationAdapter;
import com.solnelin.internbird.base.BaseActivity;
import com.solnelin.internbird.bean.CommonExp;
import com.solnelin.internbird.bean.Education;
import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.WithScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ExperienceActivity extends BaseActivity {
    private LinearLayout llBack;
    private TextView tvTitle;
    private WithScrollListView wlvExperience;
    private LinearLayout llExpAdd;

    private List<Education> list_edu;
    private CommonExpAdapter commonExpAdapter;
    private EducationAdapter eduAdapter;
    /**
     * The selected kind, 0 when the extra is missing; then no title or adapter is set and the add
     * row does nothing.
     */
    private int int_exp;
    private List<CommonExp> list_project; //项目经历
    private List<CommonExp> list_school; //校园经历
    private List<CommonExp> list_inter; //实习经历

    private PreferenceHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_experience);
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(this);
        // Each list starts empty and non-null; initData then replaces only the one that is in use.
        list_edu = new ArrayList<>();
        list_project = new ArrayList<>();
        list_school = new ArrayList<>();
        list_inter = new ArrayList<>();
    }

    @Override
    public void initView() {
        llBack = findView(R.id.ll_cBack);
        tvTitle = findView(R.id.tv_cTitle);
        wlvExperience = findView(R.id.wlv_experience);
        llExpAdd = findView(R.id.ll_eExpAdd);
    }

    @Override
    public void initData() {
        // Clears the "is_vitae_resume" flag whenever this screen loads its data.
        helper.setPreferenceBoolean("is_vitae_resume", false);
        // Selects which of the four lists, intent keys and adapters the rest of the screen uses.
        int_exp = getIntent().getIntExtra("exp_style", 0);
        switch (int_exp) {
            case 1: //教育经历
                tvTitle.setText("教育经历");
                // getParcelableArrayListExtra returns null when the caller sent no list under this
                // key.
                list_edu = getIntent().getParcelableArrayListExtra("intent_edus");
                eduAdapter = new EducationAdapter(this, list_edu);
                wlvExperience.setAdapter(eduAdapter);
                break;
            case 2: //项目经历
                tvTitle.setText("项目经历");
                list_project = getIntent().getParcelableArrayListExtra("intent_project");
                // The third argument tells the shared adapter which kind it shows, using the same
                // codes as exp_style.
                commonExpAdapter = new CommonExpAdapter(this, list_project, 2);
                wlvExperience.setAdapter(commonExpAdapter);
                break;
            case 3: //校园经历
                tvTitle.setText("校园经历");
                list_school = getIntent().getParcelableArrayListExtra("intent_school");
                commonExpAdapter = new CommonExpAdapter(this, list_school, 3);
                wlvExperience.setAdapter(commonExpAdapter);
                break;
            case 4://实习经历
                tvTitle.setText("实习经历");
                list_inter = getIntent().getParcelableArrayListExtra("intent_inter");
                commonExpAdapter = new CommonExpAdapter(this, list_inter, 4);
                wlvExperience.setAdapter(commonExpAdapter);
                break;
            default:
                break;
        }
    }

    @Override
    public void initEvent() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivityManager.getInstance().popOneActivity(ExperienceActivity.this);
            }
        });
        llExpAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (int_exp) {
                    case 1: { //教育经历
                        Intent intent = new Intent(ExperienceActivity.this, EduExpEditActivity.class);
                        intent.putExtra("is_edu_add", true);
                        // The cast works because the list came from getParcelableArrayListExtra,
                        // which yields an ArrayList, or from initBoot.
                        intent.putParcelableArrayListExtra("intent_edus", (ArrayList<Education>) list_edu);
                        // All four kinds use request code 40; the reply is told apart by result
                        // code only.
                        startActivityForResult(intent, 40);
                        break;
                    }
                    case 2: { //项目经历
                        Intent intent = new Intent(ExperienceActivity.this, CommonExpEditActivity.class);
                        // intent_exp tells the shared edit screen which kind it edits, and
                        // is_exp_add opens it for a new entry.
                        intent.putExtra("intent_exp", 2);
                        intent.putExtra("is_exp_add", true);
                        intent.putParcelableArrayListExtra("intent_common_exp", (ArrayList<CommonExp>) list_project);
                        startActivityForResult(intent, 40);
                        break;
                    }
                    case 3: { //校园经历
                        Intent intent = new Intent(ExperienceActivity.this, CommonExpEditActivity.class);
                        intent.putExtra("intent_exp", 3);
                        intent.putExtra("is_exp_add", true);
                        intent.putParcelableArrayListExtra("intent_common_exp", (ArrayList<CommonExp>) list_school);
                        startActivityForResult(intent, 40);
                        break;
                    }
                    case 4: { //实习经历
                        Intent intent = new Intent(ExperienceActivity.this, CommonExpEditActivity.class);
                        intent.putExtra("intent_exp", 4);
                        intent.putExtra("is_exp_add", true);
                        intent.putParcelableArrayListExtra("intent_common_exp", (ArrayList<CommonExp>) list_inter);
                        startActivityForResult(intent, 40);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code alone names the kind; any other code, such as a cancelled child, changes
        // nothing.
        switch (resultCode) {
            case 42: { //教育经历
                // The returned list replaces the field so the next add passes the updated entries
                // on.
                List<Education> list = data.getParcelableArrayListExtra("intent_edus");
                list_edu = list;
                eduAdapter = new EducationAdapter(this, list);
                wlvExperience.setAdapter(eduAdapter);
                break;
            }

            case 45: { //项目经历
                list_project.clear();
                // The field now points at the returned list, and a new adapter is set rather than
                // the old one being refreshed.
                list_project = data.getParcelableArrayListExtra("intent_common_exp");
                commonExpAdapter = new CommonExpAdapter(this, list_project, 2);
                wlvExperience.setAdapter(commonExpAdapter);
                break;
            }

            case 46: { //校园经历
                list_school.clear();
                list_school = data.getParcelableArrayListExtra("intent_common_exp");
                commonExpAdapter = new CommonExpAdapter(this, list_school, 3);
                wlvExperience.setAdapter(commonExpAdapter);
                break;
            }

            case 47: { //实习经历
                list_inter.clear();
                list_inter = data.getParcelableArrayListExtra("intent_common_exp");
                commonExpAdapter = new CommonExpAdapter(this, list_inter, 4);
                wlvExperience.setAdapter(commonExpAdapter);
                break;
            }

            default:
                break;
        }
    }
}
