/*
 * Builds the account menu screen, where each text row opens its own screen for editing profile
 * info, managing sender IDs, changing the password or reading the about page. Logout asks for
 * confirmation first. On YES it erases the "Info" preferences, which hold the username and API
 * password the profile screen reads, and closes the host activity.
 */
package com.cyroria.alertbox.Account.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyroria.alertbox.Account.About.View.aboutActivity;
import com.cyroria.alertbox.Account.ChangePassword.View.ChangePasswordActivity;
import com.cyroria.alertbox.Account.SenderIdMangement.View.senderIdManage;
import com.cyroria.alertbox.Account.UpdateUserInfo.View.updateInfoActivity;
import com.cyroria.alertbox.R;

public class AccountFragment extends Fragment {

    private TextView Logout;
    private TextView about;
    private TextView manageSenderID;
    private String senderId;
    private TextView updateInfo;
    private TextView changePassword;
    private TextView iconCredits;
    private AlertDialog.Builder builder;
    private String username;
    private String api_password;
    private View view;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_account,container,false);
        // Sets the host activity's title, so the title is reapplied each time this fragment's view
        // is created.
        getActivity().setTitle(getString(R.string.accountTitle));

        // One builder, tied to the host activity, is reused for every logout prompt.
        builder = new AlertDialog.Builder(getActivity());

        updateInfo = view.findViewById(R.id.updateInfoText);
        updateInfo.setOnClickListener(new updateUserInfoClickedListener());

        manageSenderID = view.findViewById(R.id.manageSenderIdTxt);
        manageSenderID.setOnClickListener(new manageSenderIDClickedListener());

        changePassword = view.findViewById(R.id.changePasswordText);
        changePassword.setOnClickListener(new changePasswordClickedListener());

        Logout = view.findViewById(R.id.LogoutTxtView);
        Logout.setOnClickListener(new logoutClickedListener());

        about = view.findViewById(R.id.aboutTextView);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),aboutActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Each navigation listener starts its screen on top of the host activity without finishing it,
     * so Back returns to this menu.
     */
    class updateUserInfoClickedListener implements View.OnClickListener{
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(),updateInfoActivity.class);
            startActivity(intent);
        }
    }

    class manageSenderIDClickedListener implements View.OnClickListener{
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(),senderIdManage.class);
            startActivity(intent);
        }
    }

    class changePasswordClickedListener implements View.OnClickListener {
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(),ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    class logoutClickedListener implements View.OnClickListener {
        public void onClick(View view) {
            // Title, message and both buttons are set again on every click, so repeated prompts
            // look the same.
            builder.setTitle("Confirm Logout").setMessage(R.string.confirmLogout)
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The same "Info" file from which the profile screen loads username
                            // and apiPassword.
                            SharedPreferences sharedPreferences= getActivity().getSharedPreferences("Info",Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // commit writes synchronously, so the cleared credentials are stored
                            // before finish closes the activity.
                            editor.clear().commit();
                            // Only the host activity is finished; no login screen is started here,
                            // unlike after a username change on the profile screen.
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // NO only closes the dialog and leaves the stored preferences
                            // untouched.
                            dialogInterface.dismiss();
                        }
                    }).create().show();
        }
    }
}
