package com.pritavia.irotg.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pritavia.irotg.R;

import b.p.v.b_2;

/**
 * Shows fragment_first; its button follows the navigation action to SecondFragment.
 */
public class FirstFragment extends Fragment {

    /**
     * attachToRoot is false: the container only supplies layout parameters, and the caller
     * attaches the view.
     */
    @Override
    public View a(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.button_first).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b_2.a(FirstFragment.this).b(R.id.action_FirstFragment_to_SecondFragment);
            }
        });
    }
}
