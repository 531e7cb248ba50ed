/*
 * Settings screen with three clickable rows: back closes the screen, and the privacy and terms
 * rows each open `DPWebActivity` with a page address and a type extra (1 for privacy, 0 for
 * terms).
 */
package de.lantario.greenvpn.shuhang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import de.lantario.greenvpn.R;

public class DPMenuActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_menu);
        // Raises the shared `EnterSetting` flag every time this screen is created; nothing here
        // clears it.
        DPTool.EnterSetting = true;
        findViewById(R.id.sh_menu_user).setOnClickListener(this);
        findViewById(R.id.sh_menu_privacy).setOnClickListener(this);
        findViewById(R.id.sh_menu_layout_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id; clicks from any other view fall through and do nothing.
        switch (view.getId()) {
            case R.id.sh_menu_layout_back -> finish();
            case R.id.sh_menu_privacy -> showPrivacy();
            case R.id.sh_menu_user -> showUser();
        }
    }

    private void showPrivacy() {
        Intent intent = new Intent(this, DPWebActivity.class);
        intent.putExtra("url", "https://vpn-app.example/privacy.html");
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    private void showUser() {
        Intent intent = new Intent(this, DPWebActivity.class);
        intent.putExtra("url", "https://vpn-app.example/terms.html");
        intent.putExtra("type", 0);
        startActivity(intent);
    }
}
