package com.quarevex.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galravio.adapter.TreeAdapter;
import com.galravio.application.TSApplication;
import com.galravio.interfas.PagerSelect;
import com.galravio.vm.jiuyun.R;
import com.caldatix.widget.BaseFragment;

/**
 * Shows the application's vehicle tree (application.node) in a list through a TreeAdapter.
 */
public class ListFragment extends BaseFragment {

    public TreeAdapter adapter;
    private TSApplication application;
    private PagerSelect pagerSelect;
    private ListView listView;

    public ListFragment(TSApplication application) {
        this.application = application;
    }

    /**
     * The callback the adapter reports the ticked cars to; set before the fragment is shown.
     */
    public void setIntf(PagerSelect pagerSelect) {
        this.pagerSelect = pagerSelect;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void initWidget(View view) {
        listView = (ListView) view.findViewById(R.id.fragment_list_listview);
    }

    @Override
    public void initData() {
        updateAdapater();
    }

    /**
     * Builds a new adapter over the current tree and shows it.
     */
    public void updateAdapater() {
        adapter = new TreeAdapter(getActivity(), application.node, application, pagerSelect);
        adapter.setExpandedCollapsedIcon(android.R.drawable.arrow_up_float,
                android.R.drawable.arrow_down_float);
        listView.setAdapter(adapter);
    }
}
