package com.telvetec.test;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help screen: tells what the list, its buttons, the floating buttons and the settings do.
 */
public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The help text lives in this layout; the screen adds no behaviour of its own.
        setContentView(R.layout.activity_main2);
    }
}
