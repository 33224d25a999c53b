/*
 * Shows the deliveries card for the current location. Two loaded-value controls each show a
 * document count, or a loading or error state: one reads the expected-incomes reports and the
 * other reads the accepted-incomes reports. onBind refreshes both controls from the shared
 * settings reports. It then shows the expand hint only when both reports have finished loading for
 * that location, whether they ended with data or with an error.
 */
package pro.lorvatix.supermagmobile.smassistant.models.main;

import android.view.View;
import android.widget.TextView;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.objects.IncomesReport;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import pro.lorvatix.supermagmobile.smassistant.utils.LoadedValueControls;

public class IncomeViewHolder extends MainViewHolder {

    private final IncomeRepControls mExpectedControls;
    private final IncomeRepControls mAcceptedControls;
    private final TextView tvExpandText;

    public IncomeViewHolder(View itemView, MainAdapter adapter) {
        super(itemView, adapter);

        SmSettings smSettings = mModel.getSmApplication().getSmSettings();

        tvExpandText = itemView.findViewById(R.id.tvExpandText);

        // Each control is tied to its own report set and to its own progress bar, value view and
        // error view inside this card.
        mExpectedControls = new IncomeRepControls(smSettings.getLocIncomesExpectedReports(), R.id.pbExpectedValue, R.id.tvExpectedValue, R.id.tvExpectedError);
        mAcceptedControls = new IncomeRepControls(smSettings.getLocIncomesAcceptedReports(), R.id.pbAcceptedValue, R.id.tvAcceptedValue, R.id.tvAcceptedError);
    }

    @Override
    public void onBind(int position) {
        mExpectedControls.bind();
        mAcceptedControls.bind();
        SmSettings smSettings = mModel.getSmApplication().getSmSettings();

        Integer locID = mModel.mCurrentLocation.getID();

        tvExpandText.setVisibility(
            smSettings.getLocIncomesExpectedReports().isDataReady(locID) &&
            smSettings.getLocIncomesAcceptedReports().isDataReady(locID) ? View.VISIBLE : View.GONE);
    }

    private class IncomeRepControls extends LoadedValueControls {

        private final SmLocationReports locReports;

        private IncomeRepControls(SmLocationReports _locReports, int progressResID, int textViewResID, int errorTextViewResID) {
            super(IncomeViewHolder.this.itemView, progressResID, textViewResID, errorTextViewResID);
            locReports = _locReports;
        }

        /**
         * Readiness is checked before the error flag, so an error is shown only once loading has
         * finished. Ready data is cast to IncomesReport, so these report sets must hold that type.
         */
        private void bind() {
            Integer locID = mModel.mCurrentLocation.getID();
            if(locReports.isDataReady(locID))
                if(locReports.isDataError(locID))
                    showErrorState();
                else {
                    showReadyState(String.valueOf(((IncomesReport) locReports.getData(locID)).getDocsCount()));
                }
            else
                showLoadingState();
        }
    }

}
