/*
 * Shows a layout with one button that stops CustomFloatingViewService from the hosting activity,
 * which removes that service's floating view through its onDestroy; newInstance returns a plain
 * instance with no arguments.
 */
package com.telvetec.test.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvetec.test.R;
import com.telvetec.test.service.CustomFloatingViewService;

public class DeleteActionFragment extends Fragment {

    public DeleteActionFragment() {
    }

    public static DeleteActionFragment newInstance() {
        return new DeleteActionFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View v = inflater.inflate(R.layout.fragment_delete_action, container, false);
        v.findViewById(R.id.clearDemo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity parent = getActivity();
                // Started services do not count their starts, so one stopService call ends the
                // service however many times it was started.
                parent.stopService(new Intent(parent, CustomFloatingViewService.class));
            }
        });
        return v;
    }

}
