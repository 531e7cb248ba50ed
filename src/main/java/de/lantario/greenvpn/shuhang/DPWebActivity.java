/*
 * Shows a page in a WebView, taking the URL from the launching Intent's "url" extra and choosing
 * the title from its "type" extra. A back area closes the screen.
 */
package de.lantario.greenvpn.shuhang;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.lantario.greenvpn.R;

public class DPWebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_webview);

        TextView title = findViewById(R.id.sh_webview_title);
        // A missing "type" extra defaults to 0 and shows "User Agreement". Any other value shows
        // the privacy title.
        int type = getIntent().getIntExtra("type", 0);
        if(type == 0) {
            title.setText("User Agreement");
        }
        else {
            title.setText("Privacy agreement");
        }

        WebView webView = findViewById(R.id.sh_webview_webview);
        // The "url" string extra is loaded exactly as passed in.
        webView.loadUrl(getIntent().getStringExtra("url"));

        RelativeLayout layoutBack = findViewById(R.id.sh_menu_layout_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
