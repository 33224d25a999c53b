/*
 * Shows the server address, location and user settings as three rows, and opens an editor activity
 * for a row when it is tapped. Colors taken from the layout at creation mark the location and user
 * rows as enabled or dimmed. Locations need a location reference, and the user needs a valid
 * address. Each editor is started for a result, and a confirmed result redraws the rows it
 * affects.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pro.lorvatix.supermagmobile.smassistant.R;

public class SettingsActivity extends SmActivity {
    /**
     * Distinct request codes let onActivityResult tell which editor returned.
     */
    private static final int requestCode_HttpAddressActivity = 1;
    private static final int requestCode_LocsActivity = 2;
    private static final int requestCode_UserActivity = 3;
    private TextView textViewAddressValue;
    private TextView textViewLocValue;
    private TextView textViewUserValue;
    private TextView textViewLocTitle;
    private TextView textViewUserTitle;
    private int COLOR_DISABLE;
    private int COLOR_TITLE_ENABLE;
    private int COLOR_VALUE_ENABLE;

    public SettingsActivity() {
        super(R.layout.activity_settings, R.string.menu_item_settings, R.menu.min_menu, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textViewAddressValue = findViewById(R.id.tvHttpAddressValue);
        textViewLocValue = findViewById(R.id.tvLocValue);
        textViewLocTitle = findViewById(R.id.tvLocTitle);
        textViewUserValue = findViewById(R.id.tvUserValue);
        textViewUserTitle = findViewById(R.id.tvUserTitle);

        // The enabled colors are read before any Show call recolors the views; in the other order
        // the dimmed color could be captured as the enabled one.
        COLOR_TITLE_ENABLE = textViewLocTitle.getCurrentTextColor();
        COLOR_VALUE_ENABLE = textViewLocValue.getCurrentTextColor();
        COLOR_DISABLE = getColor(R.color.secondary_light);

        ShowHttpAddress();
        ShowLoc();
        ShowUser();
    }

    public void onHttpAddressClick(View view) {
        Intent i = new Intent(this, HttpAddressActivity.class);
        startActivityForResult(i, requestCode_HttpAddressActivity);
    }

    public void onLocClick(View view) {
        // A dimmed row still receives taps, so this check is what keeps the editor closed when no
        // location reference is loaded.
        if (isLocEnable()) {
            Intent i = new Intent(this, LocsActivity.class);
            startActivityForResult(i, requestCode_LocsActivity);
        }
    }

    public void onUserClick(View view) {
        // Logging in is offered only once the settings hold a valid server address.
        if (isUserEnable()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, requestCode_UserActivity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result redraws a row: the row that editor belongs to, and after a new
        // address also the user row, which the address enables. Back or cancel leaves the screen
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCode_HttpAddressActivity:
                    ShowHttpAddress();
                    ShowUser();
                    break;
                case requestCode_LocsActivity:
                    ShowLoc();
                    break;
                case requestCode_UserActivity:
                    ShowUser();
                    break;
            }
        }
    }

    private void ShowHttpAddress() {
        textViewAddressValue.setText(getSmApplication().getSmSettings().getFullHttpAddress());
    }

    /**
     * Evaluated on every call, so each Show call reflects the current settings rather than a
     * stored flag.
     */
    private Boolean isLocEnable() {
        return getSmApplication().getSmSettings().getLocationRef() != null;
    }

    private void ShowLoc() {
        textViewLocTitle.setTextColor(isLocEnable() ? COLOR_TITLE_ENABLE : COLOR_DISABLE);
        textViewLocValue.setTextColor(isLocEnable() ? COLOR_VALUE_ENABLE : COLOR_DISABLE);
        textViewLocValue.setText(getSmSettings().getLocationsDisplay());
    }

    private Boolean isUserEnable() {
        return getSmSettings().isCorrectHttpAddress();
    }

    private void ShowUser() {
        textViewUserTitle.setTextColor(isUserEnable() ? COLOR_TITLE_ENABLE : COLOR_DISABLE);
        textViewUserValue.setTextColor(isUserEnable() ? COLOR_VALUE_ENABLE : COLOR_DISABLE);
        // Shows "не указан" when no user is set, so getUser is read only when a user exists.
        textViewUserValue.setText(getSmSettings().IsEmptyUser() ? "не указан" : getSmSettings().getUser().getFullName());
    }
}
