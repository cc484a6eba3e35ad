// Stand-in for Google's licences screen (play-services-oss-licenses, not served here): a plain
// screen that lists no licences.
package com.google.android.gms.oss.licenses;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class OssLicensesMenuActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Open source licenses (stand-in)");
        setContentView(textView);
    }
}
