package com.drateno.anti.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drateno.mas.R;

/**
 * The real-name fragment. Its views are bound from drateno_minors_realname; RealnameStateUpdater
 * switches them between the guest and the normal state.
 */
public class d extends Fragment {
    Context a;
    EditText c;
    EditText d_3;
    TextView h;
    TextView i;
    Button j;
    View l;
    View m_2;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drateno_minors_realname, container, false);
        c = view.findViewById(R.id.drateno_minors_realname_input1);
        d_3 = view.findViewById(R.id.drateno_minors_realname_input2);
        h = view.findViewById(R.id.drateno_minors_realname_btn1);
        i = view.findViewById(R.id.drateno_minors_realname_btn2);
        j = view.findViewById(R.id.drateno_minors_realname_btn_user);
        l = view.findViewById(R.id.drateno_minors_realname_normal);
        m_2 = view.findViewById(R.id.drateno_minors_realname_guest);
        return view;
    }
}
