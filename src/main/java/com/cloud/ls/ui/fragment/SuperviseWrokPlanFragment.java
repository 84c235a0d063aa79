/*
 * Loads a paged list of work-plan items for the current user and shows it in a pull-to-refresh
 * list. The host activity decides whether the supervision or the audit variant is used, which
 * changes the endpoint, the user-id parameter and the adapter flag. Pulling down reloads page 1,
 * and pulling up asks for the next page and appends it. Errors retry the same request, and a final
 * failure rolls the page number back. The host must be a WorkPlanManageActivity, because
 * onCreateView casts to it.
 */
package com.cloud.ls.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cloud.R;
import com.cloud.ls.adapter.workplan.WorkPlanFragmentSearchAdapter;
import com.cloud.ls.api.WebApiV2;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.workplan.WorkPlanItemDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.WorkPlanManageActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.ParamsMapUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class SuperviseWrokPlanFragment extends BaseFragment implements View.OnClickListener {



    private PullToRefreshListView lv_search_supervise_work_plan;
    private WorkPlanFragmentSearchAdapter adapter;
    private List<WorkPlanItemDetail> list;
    /**
     * Rows requested per page, sent as pageSize.
     */
    private int pageSize = 10;
    /**
     * One-based page number; it is advanced before a request and undone if that request finally
     * fails.
     */
    private int pageIndex = 1;
    /**
     * Read from the host activity on each view creation; true selects the supervision endpoint and
     * supervisionId, false the audit endpoint and auditorId.
     */
    private boolean isAssess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.supervise_work_plan_fragment, null);
        isAssess = ((WorkPlanManageActivity) getActivity()).isToAssessFragment();
        if (mView != null) {
            lv_search_supervise_work_plan = (PullToRefreshListView) mView.findViewById(R.id.lv_search_supervise_work_plan);
            // The list survives view recreation while the fragment instance lives, so rows loaded
            // earlier are handed to the new adapter.
            if (list == null) {
                list = new ArrayList<>();
            }
            if (isAssess) {
                adapter = new WorkPlanFragmentSearchAdapter(getActivity(), list, true);
            } else {
                adapter = new WorkPlanFragmentSearchAdapter(getActivity(), list, false);
            }
            lv_search_supervise_work_plan.setAdapter(adapter);
            // BOTH enables the pull-down refresh and the pull-up next-page gestures handled below.
            lv_search_supervise_work_plan.setMode(PullToRefreshBase.Mode.BOTH);
            lv_search_supervise_work_plan.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getActivity()));
                    pageIndex = 1;
                    getSuperviseWorkPlanList();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateTimeUtil.getCurrTimeLable(getActivity()));
                    pageIndex += 1;
                    getSuperviseWorkPlanList();
                }
            });
            // Loads whatever page pageIndex currently holds; on first creation that is page 1.
            getSuperviseWorkPlanList();
        } else {
            mView = super.onCreateView(inflater, container, savedInstanceState);
        }
        return mView;
    }

    private void getSuperviseWorkPlanList() {
        // A new dialog is created for each request and is dismissed in the response or error callback.
        mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
        mCustomProgressDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mTokenWithDb);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        if (isAssess) {
            params.put("supervisionId", mEntUserId);
        } else {
            params.put("auditorId", mEntUserId);
        }
        ParamsMapUtil.clearNullValForMap(params);
        WebApiV2 getMyAuditWPApi;
        if (isAssess) {
            getMyAuditWPApi = new WebApiV2(params, "GetMySupervisionKeyTarget", true, getActivity());
        } else {
            getMyAuditWPApi = new WebApiV2(params, "GetMyAuditKeyTarget", true, getActivity());
        }
        getMyAuditWPApi.arrayRequest(new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                GlobalVar.logger.i(response.toString());
                mCustomProgressDialog.dismiss();
                // The field keeps all rows loaded so far; later pages are appended to it.
                List<WorkPlanItemDetail> page = mGson.fromJson(response.toString(), new TypeToken<List<WorkPlanItemDetail>>() {
                }.getType());
                if (pageIndex > 1) {
                    List<WorkPlanItemDetail> merged = new ArrayList<>(list);
                    merged.addAll(page);
                    list = merged;
                    // The adapter gets only the new page; the flag tells it whether this is a
                    // later page or a fresh first page.
                    adapter.updateData(page, true);
                } else {
                    list = page;
                    adapter.updateData(page, false);
                }
                adapter.notifyDataSetChanged();
                lv_search_supervise_work_plan.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            // Lives in the listener object built for this one call, so every request starts with
            // its own retry count.
            int count = 0;
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retried as the default listener did; only the last failure ends the request.
                if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
                    getMyAuditWPApi.arrayRequestAgain();
                    return;
                }
                mCustomProgressDialog.dismiss();
                // Undoes the pull-up increment so the next pull-up asks for the same page again;
                // page 1 is never reduced.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                }
                lv_search_supervise_work_plan.onRefreshComplete();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                // Reloads the current pageIndex without resetting it to 1.
                getSuperviseWorkPlanList();
                break;
            default:
                break;
        }
    }
}
