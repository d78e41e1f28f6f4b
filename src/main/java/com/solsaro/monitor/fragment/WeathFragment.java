/*
 * Shows four readings from one BasicBean in a fragment. newInstance stores the bean in the
 * argument bundle under the key "basic", and onCreateView reads it back, inflates the layout and
 * copies each getter's text into its TextView.
 */
package com.solsaro.monitor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solsaro.monitor.R;
import com.solsaro.monitor.bean.BasicBean;

public class WeathFragment extends Fragment {

    private BasicBean mBasic;


    public static WeathFragment newInstance(BasicBean basicBean) {

        Bundle args = new Bundle();
        args.putSerializable("basic",basicBean);
        WeathFragment fragment = new WeathFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The bean comes only from the argument bundle, so the fragment must be created through
        // newInstance for this read to find it.
        mBasic = (BasicBean) getArguments().getSerializable("basic");
        View view = inflater.inflate(R.layout.weath_fragment,container,false);
        ((TextView)view.findViewById(R.id.sonTimeText)).setText(mBasic.getSonTime());
        ((TextView)view.findViewById(R.id.wdText)).setText(mBasic.getWd());
        ((TextView)view.findViewById(R.id.waterText)).setText(mBasic.getWater());
        ((TextView)view.findViewById(R.id.paText)).setText(mBasic.getHpa());
        return view;
    }
}
