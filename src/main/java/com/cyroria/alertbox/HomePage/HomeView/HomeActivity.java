/*
 * Single-activity home screen: onCreate loads the layout, names two navigation items from the
 * fragments' title constants, hooks up the selection listener and, on a fresh start only, shows
 * the landing page. Every tab change goes through showFragment, which swaps the container's
 * content, and permission results are passed down to whichever fragment currently sits in that
 * container.
 */
package com.cyroria.alertbox.HomePage.HomeView;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.cyroria.alertbox.Account.View.AccountFragment;
import com.cyroria.alertbox.DeliveryReports.View.DLRFragment;
import com.cyroria.alertbox.HomePage.Presenter.HomePresenter;
import com.cyroria.alertbox.R;
import com.cyroria.alertbox.SMS.TextSMS.View.SendSMSFragment;
import com.cyroria.alertbox.SMS.VoiceSMS.View.SendVoiceSMSFragment;

/**
 * Hosts the app's five tabs: one fragment at a time in the container, chosen from the bottom
 * navigation. Each fragment sets the activity's title itself.
 */
public class HomeActivity extends AppCompatActivity {

    private HomePresenter homePresenter;
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        homePresenter = new HomePresenter(this);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Menu labels for the text and voice tabs come from the same constants the fragments use
        // for their titles, so the two cannot drift apart.
        bottomNavigationView.getMenu().findItem(R.id.navigation_text).setTitle(SendSMSFragment.PAGE_TITLE);
        bottomNavigationView.getMenu().findItem(R.id.navigation_voice).setTitle(SendVoiceSMSFragment.PAGE_TITLE);
        bottomNavigationView.setOnNavigationItemSelectedListener(new bottomNavigationItemSelectedListener());

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showFragment(new LandingPageFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes any fragment already in the container before adding the new one; no
        // back-stack entry is added, so Back leaves the activity instead of returning to the
        // previous tab.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * The fragments ask for permissions through ActivityCompat.requestPermissions(getActivity(),
     * ...), so the answer arrives here; it is handed on to the fragment on screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Looked up by container id so the result reaches the fragment on screen now, which may
        // differ from the one that asked if the user switched tabs meanwhile.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentFragment != null) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    class bottomNavigationItemSelectedListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each tap builds a new fragment instance, even for the tab already showing; true
            // marks the item selected, while false for an unknown id leaves the selection
            // unchanged.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    showFragment(new LandingPageFragment());
                    return true;
                case R.id.navigation_text:
                    showFragment(SendSMSFragment.newInstance());
                    return true;
                case R.id.navigation_voice:
                    showFragment(SendVoiceSMSFragment.newInstance());
                    return true;
                case R.id.navigation_reports:
                    showFragment(new DLRFragment());
                    return true;
                case R.id.navigation_account:
                    showFragment(new AccountFragment());
                    return true;
                default:
                    return false;
            }
        }
    }
}
