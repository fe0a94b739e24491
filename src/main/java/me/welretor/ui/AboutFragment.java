/*
 * Shows the about screen, whose learn-how button opens a dialog. Choosing OK sends a
 * declare-interest request to the server through ApiCaller. When that call's callback runs, the
 * fragment opens the confirmation screen and finishes its own activity. Cancel has a null
 * listener, so it only closes the dialog.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.welretor.R;
import me.welretor.action.ApiCaller;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;

public class AboutFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle(R.string.about);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.about, container, false);

        Button learnHowButton = (Button) root.findViewById(R.id.about_learn_how_button);
        learnHowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on every click, so each press of the button can send its own
                // declare-interest request once confirmed.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.get_more_info_about_welretor_apps_)
                                                  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        callDeclareInterestApi();
                                                    }
                                                }).setNegativeButton(R.string.cancel, null).show();
            }
        });

        return root;
    }

    /**
     * Builds an anonymous ApiCaller and starts it at once with doCall. callApi supplies the server
     * request and onCallback the navigation. The about title and the sending-your-information
     * message are passed to the constructor, and the last argument is null.
     */
    private void callDeclareInterestApi() {

        new ApiCaller<Boolean>(getActivity(),
                               getActivity().getString(R.string.about),
                               getActivity().getString(R.string.sending_your_information_), null) {

            @Override
            protected Boolean callApi(Object... args) throws ResponseException {
                return ServerApi.declareInterest();
            }

            // The Boolean result is ignored, so any value returned by callApi leads to the
            // confirmation screen. finish() runs after startActivity, so going back from the
            // confirmation screen does not return to this one.
            @Override
            protected void onCallback(Boolean object, Object... args) {
                Intent intent = AboutConfirmationFragmentActivity.createIntent(AboutFragment.this.getActivity());
                AboutFragment.this.startActivity(intent);
                AboutFragment.this.getActivity().finish();
            }

        }.doCall();

    }

}
