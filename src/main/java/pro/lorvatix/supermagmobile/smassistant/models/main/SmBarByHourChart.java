/*
 * Draws today's per-hour figures as a bar chart, one bar per hour, showing either the real sum or
 * the count of sale checks. The constructor styles the axes once through init. Each public load
 * walks the application's today report, builds the bar entries, tracks the smallest value and the
 * first hour with a positive value, and passes the entries to the private load. The private load
 * attaches them, trims the x axis and sets the right-axis labels. The label formatter reads the
 * scale flags when the chart draws, so they are set before the data is attached.
 */
package pro.lorvatix.supermagmobile.smassistant.models.main;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Map;

import pro.lorvatix.supermagmobile.smassistant.R;
import pro.lorvatix.supermagmobile.smassistant.SmApplication;
import pro.lorvatix.supermagmobile.smassistant.objects.CashChecksRealByHourItem;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDateTime;
import pro.lorvatix.supermagmobile.smassistant.utils.SmDecimal;

public class SmBarByHourChart {

    public enum ChartDataType {
        REALSUM,
        SALECHECKSCOUNT
    };
    private final BarChart mChart;
    private final SmApplication mApplication;
    /**
     * Scale flags for the right-axis labels, recomputed on every public load from mMinValue.
     */
    private Boolean mIsThousands = false;
    private Boolean mIsMillions = false;
    /**
     * Earliest hour with a positive value; 0 means none found yet.
     */
    private int mMinHour = 0;
    /**
     * Smallest value seen, with 0 treated as unset: values 5, 0, 3 leave 3, because the zero is
     * replaced by the next value.
     */
    private float mMinValue = 0;

    public SmBarByHourChart(SmApplication application, BarChart chart) {
        this.mApplication = application;
        this.mChart = chart;
        init();
    }

    private void load(ArrayList<BarEntry> values) {
        int accentColor = mApplication.getApplicationContext().getColor(R.color.today);
        BarDataSet barDataSet = new BarDataSet(values, "");
        barDataSet.setColor(accentColor);
        barDataSet.setDrawValues(false);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        BarData barData = new BarData(dataSets);
        barData.setBarWidth(0.3f);
        mChart.setData(barData);
        // Moves the axis start half a bar left of the first busy hour so that bar is not cut off:
        // hour 9 with width 0.3 gives 8.85.
        if (mMinHour > 0) {
            mChart.getXAxis().setAxisMinimum((float)mMinHour - barData.getBarWidth() / 2.0f);
        }
        // Right-axis labels appear only when the tracked smallest value is positive; otherwise
        // they are hidden.
        if (mMinValue > 0) {
            ValueFormatter valueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    SmDecimal sum = new SmDecimal(new BigDecimal(value), 0);
                    if (sum.isZero()) {
                        return "";
                    }
                    DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
                    symbols.setGroupingSeparator(' ');
                    // Millions are tested first because a value above one million also sets
                    // mIsThousands; integer division truncates, so a label value of 2 900 000
                    // shows as "2 млн.".
                    if (mIsMillions) {
                        return new DecimalFormat("###,##0", symbols).format(sum.getIntPart().longValue() / 1000000) + " млн.";
                    } else if (mIsThousands) {
                        return new DecimalFormat("###,##0", symbols).format(sum.getIntPart().longValue() / 1000) + " тыс.";
                    } else if (sum.getValue().compareTo(BigDecimal.ONE) >= 0) {
                        return new DecimalFormat("###,##0", symbols).format(sum.getIntPart());
                    } else {
                        return new DecimalFormat("###,##0.00", symbols).format(sum.getFloatValue());
                    }
                }
            };
            mChart.getAxisRight().setValueFormatter(valueFormatter);
            mChart.getAxisRight().setDrawLabels(true);
        } else {
            mChart.getAxisRight().setDrawLabels(false);
        }
    }

    public void load(ChartDataType chartDataType) {
        // Reset so figures from a previous call or chart type do not carry over.
        mMinHour = 0;
        mMinValue = 0;
        float yValue;
        ArrayList<BarEntry> values = new ArrayList<>();
        for (Map.Entry<Integer, CashChecksRealByHourItem> item : mApplication.getSmSettings().getTodayReport().SortedMap().entrySet()) {
            int hour = item.getKey();
            CashChecksRealByHourItem rawItem = item.getValue();
            // A missing item becomes a zero bar and leaves both tracked minimums untouched.
            if (rawItem != null) {
                if (chartDataType == ChartDataType.REALSUM) {
                    yValue = rawItem.getRealSum().getFloatValue();
                } else {
                    yValue = rawItem.getSaleChecksCount().floatValue();
                }
                if (yValue < mMinValue || mMinValue == 0) {
                    mMinValue = yValue;
                }
                if (yValue > 0) {
                    if (hour < mMinHour || mMinHour == 0) {
                        mMinHour = hour;
                    }
                }
            } else {
                yValue = 0;
            }
            values.add(new BarEntry(hour, yValue));
        }
        // Strict thresholds on the smallest value: 1000 sets neither flag, and 1500 sets thousands
        // only.
        mIsMillions = (mMinValue > 1000000);
        mIsThousands = (mMinValue > 1000);
        load(values);
    }

    private void init() {
        int accentColor = mApplication.getApplicationContext().getColor(R.color.today);
        int faintColor = mApplication.getApplicationContext().getColor(R.color.faint);
        ValueFormatter bothAxisLabelFormatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                int hour = (int)value;
                // Hours later than the current hour get no label; the cast truncates, so 9.6 is
                // treated as 9.
                if (hour > (new SmDateTime()).getHours()) {
                    return "";
                } else {
                    return String.format("%01d", hour) + "ч";
                }
            }
        };
        XAxis xAxis = mChart.getXAxis();
        // The x axis always ends at hour 24; load may move its start.
        xAxis.setAxisMaximum(24);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(bothAxisLabelFormatter);
        xAxis.setTextColor(accentColor);
        xAxis.setDrawGridLines(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawLabels(false);
        leftAxis.setAxisLineColor(faintColor);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setAxisLineColor(faintColor);
        rightAxis.setTextColor(accentColor);
        rightAxis.setDrawTopYLabelEntry(false);
        // Both y axes start at zero so bar heights stay proportional.
        rightAxis.setAxisMinimum(0);
        leftAxis.setAxisMinimum(0);
        mChart.getDescription().setEnabled(false);
        xAxis.setGridColor(faintColor);
        rightAxis.setGridColor(faintColor);
        mChart.getLegend().setForm(Legend.LegendForm.NONE);
        mChart.setDrawBorders(false);
        mChart.setTouchEnabled(true);
        // Touch stays on while every kind of zoom is off, so the user can tap bars but not rescale
        // the chart.
        mChart.setScaleEnabled(false);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setMinOffset(0);
    }
}
