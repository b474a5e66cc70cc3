package com.pritavia.irotg.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pritavia.irotg.R;

/**
 * Hosts FirstFragment and SecondFragment: the layout's NavHostFragment runs nav_graph.
 */
public class FragmentHostActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
    }
}
