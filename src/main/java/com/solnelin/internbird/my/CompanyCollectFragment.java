/*
 * Shows the user's saved companies in a pull-to-refresh list that is fetched page by page from the
 * favorite-list endpoint, and lets a long press remove one. dhFavoriteList reads the shared page
 * counter and fills the shared list_company, which the adapter displays. A pull-down or onResume
 * resets page to 1 and rebuilds both the list and the adapter, while a pull-up raises page and
 * appends. A long press opens DialogCollect, whose delete callback calls dhFavoriteCancel, and the
 * row is removed locally only after the server reports success. The init hooks depend on order:
 * initBoot creates helper and the list before initData reads credentials, and initView needs mView
 * already inflated.
 */
package com.solnelin.internbird.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solnelin.internbird.R;
import com.solnelin.internbird.adapter.CompanyAdapter;
import com.solnelin.internbird.base.BaseFragment;
import com.solnelin.internbird.bean.Company;
import com.solnelin.internbird.home.JobDetailsActivity;
import com.solnelin.internbird.util.MD5Util;
import com.solnelin.internbird.util.PreferenceHelper;
import com.solnelin.internbird.widget.DialogCollect;
import com.solnelin.internbird.widget.ProgressHttpLocalDialog;
import com.solnelin.internbird.widget.ProgressHttpNewDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CompanyCollectFragment extends BaseFragment {
    private PullToRefreshListView plvCompany;
    /**
     * Page of the current request; it starts at 1, goes back to 1 for a full reload and rises by
     * one per pull-up, and a pull-up that fails lowers it again.
     */
    private int page = 1;
    /**
     * Inflated once and kept, so later onCreateView calls hand back the same view tree instead of
     * building a new one.
     */
    private View mView;
    private PreferenceHelper helper;
    private CompanyAdapter companyAdapter;
    /**
     * Backing list shared with the adapter and indexed by both click listeners; page 1 replaces
     * its rows and later pages append to them.
     */
    private List<Company> list_company;
    /**
     * intern_list_ts holds the timestamp from the last page-1 response and is sent with every
     * later page, tying pulled-up pages to that first load.
     */
    private long uId, intern_list_ts;
    private String auth_token;
    private ProgressHttpLocalDialog httpLocalDialog;
    private ProgressHttpNewDialog httpNewDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the base-class call happen only the first time; later calls skip straight
        // to detaching and returning the cached view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_company_collect, null);
            super.onCreateView(inflater, container, savedInstanceState);
        }

        // 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment comes back into view, paging restarts and the list is reloaded
        // from the server.
        page = 1;
        dhFavoriteList("company");
    }

    @Override
    public void initBoot() {
        helper = new PreferenceHelper(getActivity());
        httpLocalDialog = new ProgressHttpLocalDialog(getActivity());
        httpNewDialog = new ProgressHttpNewDialog(getActivity());
        list_company = new ArrayList<>();
    }

    @Override
    public void initView() {
        plvCompany = (PullToRefreshListView) mView.findViewById(R.id.plv_company);
    }

    @Override
    public void initData() {
        // A missing uid falls back to 0 and a missing token to an empty string; both are read once
        // here and reused in every request header.
        uId = helper.getPreferenceLong("uid", 0);
        auth_token = helper.getPreferenceString("auth_token", "");
    }

    @Override
    public void initEvent() {
        plvCompany.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down drops paging and reloads page 1, which also fetches a fresh
                // intern_list_ts.
                page = 1;
                dhFavoriteList("company");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = page + 1;
                dhFavoriteList("company");
            }
        });

        plvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), JobDetailsActivity.class);
                intent.putExtra("intent_type", 1);
                // The listener's positions run one ahead of list_company, so position 1 maps to
                // index 0.
                intent.putExtra("company_id", list_company.get(position - 1).getCid());
                startActivity(intent);
            }
        });

        // The long-click listener is set on the inner ListView from getRefreshableView, with the
        // same one-row offset as the click handler.
        plvCompany.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                DialogCollect collect = new DialogCollect(getActivity(), "company");
                collect.show();
                collect.setCollectCB(new DialogCollect.CollectCallback() {
                    @Override
                    public void setDeliverCB() {

                    }

                    @Override
                    public void setDeleteCB() {
                        // The index is captured at press time and passed on, so the success
                        // callback removes that slot.
                        dhFavoriteCancel(list_company.get(position - 1).getCid(), position - 1);
                    }
                });
                return true;
            }
        });
    }

    private void dhFavoriteList(String type) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The timestamp goes both into the app_timestamp header and into app_sign, which MD5Util
        // builds from it together with the path and the HTTP verb, so all three must match the
        // request that is actually sent.
        String md5 = MD5Util.MD5(timestamp, "/v1/favorite/list", "get");
        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/favorite/list");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        // Only later pages carry intern_list_ts; page 1 gets a new one from its response.
        if (page > 1) {
            params.addHeader("intern_list_ts", intern_list_ts + "");
        }
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("type", type);

        httpNewDialog.visible();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("favorite_list_company:success", result);
                // The dialog and the refresh indicator are cleared before parsing, so they stop
                // even when the body cannot be parsed.
                httpNewDialog.gone();
                plvCompany.onRefreshComplete();
                try {
                    JSONObject jObject = new JSONObject(result);
                    // Only status 10000 changes the list. Any other status leaves it as it was,
                    // with the dialog and refresh indicator already cleared, and gives a pulled-up
                    // page back.
                    if (jObject.getInt("status") == 10000) {
                        JSONObject jb = jObject.getJSONObject("data");
                        JSONArray ja = jb.getJSONArray("favorites");

                        // Later pages append to the existing rows and reuse the adapter built by
                        // the page-1 branch.
                        if (page > 1) {
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jb1 = ja.getJSONObject(i);
                                Company company = new Company();
                                company.setCid(jb1.getInt("cid"));
                                company.setName(jb1.getString("name"));
                                company.setType_id(jb1.getInt("type_id"));
                                company.setType(jb1.getString("type"));
                                company.setTitle(jb1.getString("title"));
                                company.setAvatar(jb1.getString("avatar"));
                                list_company.add(company);
                            }
                        } else {
                            // A page-1 response replaces every row, builds a new adapter on the
                            // same list and saves the timestamp for the following pages.
                            if (list_company.size() != 0) {
                                list_company.clear();
                            }
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject jb1 = ja.getJSONObject(i);
                                Company company = new Company();
                                company.setCid(jb1.getInt("cid"));
                                company.setName(jb1.getString("name"));
                                company.setType_id(jb1.getInt("type_id"));
                                company.setType(jb1.getString("type"));
                                company.setTitle(jb1.getString("title"));
                                company.setAvatar(jb1.getString("avatar"));
                                list_company.add(company);
                            }
                            intern_list_ts = jb.getLong("timestamp");
                            companyAdapter = new CompanyAdapter(getActivity());
                            companyAdapter.setCompanyList(list_company);
                            plvCompany.setAdapter(companyAdapter);
                        }

                        // Pull-up stays on only when the total is a multiple of 10 and this
                        // response had rows: 20 rows after a full second page keeps BOTH, while 17
                        // rows, or an empty page, leaves pull-down only.
                        if (list_company.size() % 10 == 0 && ja.length() > 0) {
                            plvCompany.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            plvCompany.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        companyAdapter.setCompanyList(list_company);
                        companyAdapter.notifyDataSetChanged();
                    } else if (page > 1) {
                        page--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or malformed JSON ends parsing, and a pulled-up page is rolled
                    // back just as it is for a non-10000 status.
                    if (page > 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("favorite_list:error", String.valueOf(throwable.getMessage()));
                httpNewDialog.gone();
                plvCompany.onRefreshComplete();
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                httpNewDialog.gone();
            }

            @Override
            public void onFinished() {
                httpNewDialog.gone();
            }
        });
    }

    private void dhFavoriteCancel(int id, final int pos) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String md5 = MD5Util.MD5(timestamp, "/v1/favorite/cancel", "post");
        // The type and id travel as one JSON string in the option body field, with the id
        // converted to text.
        JSONObject jParams = new JSONObject();
        try {
            jParams.put("type", "company");
            jParams.put("id", id+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams(getString(R.string.server_url) + "/v1/favorite/cancel");
        params.addHeader("app_timestamp", timestamp);
        params.addHeader("app_key", "YOUR_APP_KEY");
        params.addHeader("app_sign", md5);
        params.addHeader("uid", uId + "");
        params.addHeader("auth_token", auth_token);
        params.addBodyParameter("option", jParams.toString());

        httpLocalDialog.visible();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                httpLocalDialog.gone();
                Log.e("favorite_success", s);
                try {
                    JSONObject jb = new JSONObject(s);
                    // The row is dropped only on status 10000; any other status, a parse failure
                    // or a network error leaves the list unchanged.
                    if (jb.getInt("status") == 10000) {
                        list_company.remove(pos);
                        companyAdapter.setCompanyList(list_company);
                        companyAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed cancel only logs the error and hides the dialog, so the row stays in
                // the list.
                httpLocalDialog.gone();
                Log.e("favorite_cancel:error", String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                httpLocalDialog.gone();
            }

            @Override
            public void onFinished() {
                httpLocalDialog.gone();
            }
        });
    }
}
