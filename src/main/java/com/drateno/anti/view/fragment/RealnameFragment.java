/*
 * Inflates the real-name screen and keeps references to its two inputs, three buttons and two
 * state containers, so that other code can update them later.
 */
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
public class RealnameFragment extends Fragment {
    /**
     * Set in onAttach, so it is null before the fragment is attached.
     */
    Context context;
    EditText input1;
    EditText input2;
    TextView button1;
    TextView button2;
    Button userButton;
    View normalView;
    View guestView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.drateno_minors_realname, container, false);
        // These fields stay null until onCreateView runs. findViewById also returns null for an id
        // the layout lacks.
        input1 = view.findViewById(R.id.drateno_minors_realname_input1);
        input2 = view.findViewById(R.id.drateno_minors_realname_input2);
        button1 = view.findViewById(R.id.drateno_minors_realname_btn1);
        button2 = view.findViewById(R.id.drateno_minors_realname_btn2);
        userButton = view.findViewById(R.id.drateno_minors_realname_btn_user);
        normalView = view.findViewById(R.id.drateno_minors_realname_normal);
        guestView = view.findViewById(R.id.drateno_minors_realname_guest);
        return view;
    }
}
