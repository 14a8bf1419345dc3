/*
 * Shows the connect screen and keeps the phone listening for a peer while it is resumed.
 */
package inno.remotebluetooth.connect.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import inno.remotebluetooth.connect.R;

/**
 * The main screen: the phone listens for a peer while it shows, and Connect opens
 * DeviceListActivity to choose one.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.findViewById(R.id.btnConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so MainActivity.onActivityResult receives the chosen
                // address.
                getActivity().startActivityForResult(new Intent(getActivity(), DeviceListActivity.class),
                        MainActivity.REQUEST_CONNECT_DEVICE);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // start returns at once while listening or linked, so repeated resumes are harmless. After
        // gotoMainFragment stops the service, this call listens again.
        super.onResume();
        ((MainActivity) getActivity()).mChatService.start();
    }
}
