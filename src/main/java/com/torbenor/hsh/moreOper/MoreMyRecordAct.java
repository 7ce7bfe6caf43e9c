/*
 * Shows the record menu and starts a separate record screen for each menu entry; the screen keeps
 * no state of its own. Every handler takes the clicked View, so the layout's click attributes must
 * name these methods with exactly this signature, and returnBack just finishes the screen.
 */
package com.torbenor.hsh.moreOper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torbenor.hsh.R;
import com.torbenor.hsh.moreOper.record.RecordAppointProductAct;
import com.torbenor.hsh.moreOper.record.RecordAppointShopAct;
import com.torbenor.hsh.moreOper.record.RecordMyActivityAct;
import com.torbenor.hsh.moreOper.record.RecordReleaseProductAct;
import com.torbenor.hsh.moreOper.record.RecordSignInActivityAct;
import com.torbenor.hsh.moreOper.record.RecordUserBuyAct;

public class MoreMyRecordAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the platform
        // throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_myrecord);
    }

    public void returnBack(View v) {
        finish();
    }

    /**
     * Each handler builds an explicit Intent from the application context and starts its target
     * screen with no extras.
     */
    public void showUserBuyRecord(View v) {
        Intent intent = new Intent(getApplicationContext(), RecordUserBuyAct.class);
        startActivity(intent);
    }

    public void activitySignRecord(View v) {
        Intent intent = new Intent(getApplicationContext(), RecordMyActivityAct.class);
        startActivity(intent);
    }

    public void appointProductRecord(View v) {
        Intent intent = new Intent(getApplicationContext(), RecordAppointProductAct.class);
        startActivity(intent);

    }

    public void releaseProductRecord(View v) {
        Intent intent = new Intent(getApplicationContext(), RecordReleaseProductAct.class);
        startActivity(intent);

    }

    public void signInActivityRecord(View v) {
        Intent intent = new Intent(getApplicationContext(), RecordSignInActivityAct.class);
        startActivity(intent);
    }

    public void appointShopRecord(View v) {
        Intent intent = new Intent(getApplicationContext(), RecordAppointShopAct.class);
        startActivity(intent);
    }
}
