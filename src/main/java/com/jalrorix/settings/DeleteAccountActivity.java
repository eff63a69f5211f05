/*
 * Lets the user delete their account once a yes/no dialog confirms it. The button's dialog calls
 * deleteAccount, which posts to the delete URL through WebServiceUtilities with this activity as
 * the callback. The reply arrives in OnWSRequestComplete, which hides the progress dialog and, on
 * 200, sends the user to login and closes this screen. Any other status goes to
 * Generics.ManageConnect.
 */
package com.jalrorix.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jalrorix.interfaces.Flow;
import com.jalrorix.interfaces.Result;
import com.jalrorix.services.WebService;
import com.jalrorix.socialmatic_mob.R;
import com.jalrorix.tools.Generics;
import com.jalrorix.utilities.SocialmaticProgressDialog;
import com.jalrorix.utilities.WebServiceUtilities;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;

import java.util.ArrayList;

/**
 * Deletes the account after a confirmation, then clears the session and goes to login.
 */
public class DeleteAccountActivity extends ActionBarActivity implements WebService.WebServiceCallbackInterface {
    /**
     * The action tag passed with the request and compared in OnWSRequestComplete, so replies to
     * other actions are ignored.
     */
    private static final String ACTION_DELETE = "delete_account_url";
    private SocialmaticProgressDialog smpd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_toolbar_selector);
        getSupportActionBar().setTitle(R.string.label_delete_navigation);

        // Made once in onCreate and reused by every delete attempt; OnWSRequestComplete hides it
        // whatever the outcome.
        smpd = new SocialmaticProgressDialog(this);

        Button delete = (Button) findViewById(R.id.btn_delete_account);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only sent from the positive button; "no" has no listener, so it
                // just closes the dialog.
                new AlertDialog.Builder(DeleteAccountActivity.this)
                        .setMessage(R.string.sure_to_delete_account_str)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAccount();
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });
    }

    private void deleteAccount() {
        // The full URL is the base URL followed by the delete path, both from string resources;
        // the POST carries an empty parameter list.
        String queryUrl = getString(R.string.socialmatic_base_url) + getString(R.string.delete_account_url);
        WebServiceUtilities.callClassicalPostMethod(this, smpd, ACTION_DELETE, this, queryUrl, new ArrayList<NameValuePair>());
    }

    @Override
    public void OnWSRequestComplete(Result res, int status, String action) {
        // Hidden before the status is checked, so the dialog does not stay up on failure.
        Generics.HideProgressDialog(smpd);
        if (ACTION_DELETE.equals(action)) {
            if (status == HttpStatus.SC_OK) {
                // On success the login screen is opened and this activity finishes, so back does
                // not return to a deleted account.
                Generics.GoToLogin(this, this);
                finish();
            } else {
                // Every non-200 status is passed on together with this class, letting
                // ManageConnect decide how to handle it.
                Generics.ManageConnect(this, this, status, this, DeleteAccountActivity.class);
            }
        }
    }

    @Override
    public void OnWSFlowRequestComplete(Flow[] array_flow, int status, String action, String action_id) {
    }

    @Override
    public void onBackPressed() {
        // Finishing first and then overriding the transition makes the screen leave with a slide
        // animation.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's navigation icon arrives as android.R.id.home and is routed to the same
        // exit as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
