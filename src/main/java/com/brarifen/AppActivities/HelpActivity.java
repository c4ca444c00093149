/*
 * Displays the activity_help layout, with no state, input handling or navigation of its own.
 */
package com.brarifen.AppActivities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import the.hexcoders.whatsdelete.R;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
