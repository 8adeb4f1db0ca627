/*
 * Shows the help description whose index arrives as the EXTRA_position string, and returns to the
 * help list on back.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class HelpAndSupportExpanded extends Activity {


    public void back(View v){
        Intent intent = new Intent(HelpAndSupportExpanded.this,HelpAndSupport.class);
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support_expanded);
        String position =  getIntent().getStringExtra("EXTRA_position");
        TextView t = (TextView)findViewById(R.id.txtDetails);
        HelpContent content = new HelpContent();
        // The string extra is parsed to an int, so "2" selects descriptions entry 2.
        t.setText(content.descriptions.get(Integer.valueOf(position).intValue()));
    }
}
