/*
 * Fills a report card for the current location with three figures (today, yesterday and a week
 * ago) plus today's change against a week ago. The card position selects which figure of each
 * cash-checks report is shown. Each control keeps the numeric value it displayed, so onBind can
 * work out the percentage once all three are bound.
 */
package pro.lorvatix.supermagmobile.smassistant.models.main;

import android.view.View;
import android.widget.TextView;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.objects.CashChecksRealReport;
import pro.lorvatix.supermagmobile.smassistant.objects.SmLocationReports;
import pro.lorvatix.supermagmobile.smassistant.objects.SmSettings;
import pro.lorvatix.supermagmobile.smassistant.utils.LoadedValueControls;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDecimal;
import pro.lorvatix.supermagmobile.smassistant.utils.SmPercent;

public class RealRepViewHolder extends MainViewHolder {

    private RealRepControls todayControls;
    private RealRepControls yesterdayControls;
    private RealRepControls weekAgoControls;
    private TextView mTitleTextView;
    private TextView mTodayPercTextView;
    private TextView tvUpdateTimeText;

    public RealRepViewHolder(View itemView, MainAdapter adapter) {
        super(itemView, adapter);

        SmSettings smSettings = mModel.getSmApplication().getSmSettings();

        todayControls = new RealRepControls(smSettings.getLocTodayReports(), R.id.pbTodayValue, R.id.tvTodayValue, R.id.tvTodayError);
        yesterdayControls = new RealRepControls(smSettings.getLocYesterdayReports(), R.id.pbYesterdayValue, R.id.tvYesterdayValue, R.id.tvYesterdayError);
        weekAgoControls = new RealRepControls(smSettings.getLocWeekAgoReports(), R.id.pbWeekAgoValue, R.id.tvWeekAgoValue, R.id.tvWeekAgoError);
        mTitleTextView = itemView.findViewById(R.id.tvReportTitle);
        mTodayPercTextView = itemView.findViewById(R.id.tvTodayPerc);
        tvUpdateTimeText = itemView.findViewById(R.id.tvUpdateTimeText);

    }


    @Override
    public void onBind(int position) {
        // The title comes from the card table by position, so the position must be a valid
        // MainCards index.
        mTitleTextView.setText(MainModel.MainCards[position].Title);

        todayControls.bind(position);
        yesterdayControls.bind(position);
        weekAgoControls.bind(position);

        // Because bind resets lValue first, a zero here means the report is still loading, has
        // failed or is truly zero, and in each case the percentage is left blank. Yesterday's
        // value is shown but never compared.
        if(todayControls.lValue == 0 || weekAgoControls.lValue == 0)
            mTodayPercTextView.setText("");
        else {
            SmPercent smPercent = SmPercent.diffPercentCalc(todayControls.lValue, weekAgoControls.lValue);
            mTodayPercTextView.setText(smPercent.toReportString());
        }
    }

    private class RealRepControls extends LoadedValueControls {

        private final SmLocationReports locReports;
        /**
         * Last numeric value shown by this control; it is 0 when nothing was loaded.
         */
        private Long lValue = 0L;

        private RealRepControls(SmLocationReports _locReports, int progressResID, int textViewResID, int errorTextViewResID) {
            super(RealRepViewHolder.this.itemView, progressResID, textViewResID, errorTextViewResID);
            locReports = _locReports;
        }

        private void bind(int position) {
            Integer locID = mModel.mCurrentLocation.getID();
            // Reset before every bind, because holders are reused across positions and a stale
            // value would otherwise feed the percentage.
            lValue = 0L;
            if(locReports.isDataReady(locID))
                if(locReports.isDataError(locID))
                    showErrorState();
                else
                    showReadyState(position, (CashChecksRealReport)locReports.getData(locID));
            else
                showLoadingState();
        }

        private void showReadyState(int position, CashChecksRealReport report) {
            String sValue = "";
            // For example, position MAINCARD_AVGSALESUM shows the integer part of the average sale
            // sum. A position that matches no case, such as MAINCARD_INCOMES, leaves the text
            // empty and lValue at 0.
            switch (position) {
                case MainModel.MAINCARD_REALSUM:
                    lValue = report.getRealSum().getIntPart();
                    sValue = report.getRealSum().toIntPartString();
                    break;
                case MainModel.MAINCARD_SALECHECKSCOUNT:
                    lValue = report.getSaleChecksCount();
                    sValue = SmDecimal.toIntFormatString(lValue);
                    break;
                case MainModel.MAINCARD_AVGSALESUM:
                    lValue = report.getAvgSaleSum().getIntPart();
                    sValue = report.getAvgSaleSum().toIntPartString();
                    break;
            }
            super.showReadyState(sValue);
        }
    }

}
