/*
 * Switches a loaded value's area of a fragment between loading, ready and error states. It does
 * this by showing one of a progress bar, a value text and an error text and hiding the other two.
 * The three views are looked up once from the given root view by the ids passed in.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadedValueControls {
    private final ProgressBar pbValue;
    private final TextView tvValue;
    private final TextView tvError;

    public LoadedValueControls(View fragmentView, int idPgBarValue, int idTvValue, int idtvError) {
        this.pbValue = fragmentView.findViewById(idPgBarValue);
        this.tvValue = fragmentView.findViewById(idTvValue);
        this.tvError = fragmentView.findViewById(idtvError);
    }

    protected void showReadyState(String value) {
        pbValue.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        tvValue.setVisibility(View.VISIBLE);
        tvValue.setText(value);
    }

    protected void showLoadingState() {
        pbValue.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        tvValue.setVisibility(View.GONE);
    }

    protected void showErrorState(String errorMessage) {
        showErrorState();
        tvError.setText(errorMessage);
    }

    /**
     * Leaves whatever error text was set earlier in place.
     */
    protected void showErrorState() {
        pbValue.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
        tvValue.setVisibility(View.GONE);
    }

}
