/*
 * Percentage on SmDecimal with a fixed scale of 2. The diffPercentCalc overloads all funnel into
 * the BigDecimal version, which gives the change of first relative to second in percent; toString
 * and toShortString format with space grouping, and toReportString adds a sign and a percent mark.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class SmPercent extends SmDecimal {
    //region Private constant

    private final static int PERCENT_SCALE = 2;

    //endregion

    //region Constructors

    public SmPercent() {
        super("0", PERCENT_SCALE);
    }

    public SmPercent(BigDecimal decimal) {
        super(decimal, PERCENT_SCALE);
    }

    public SmPercent(String percent) {
        super(percent, PERCENT_SCALE);
    }

    //endregion

    //region Static methods

    public static SmPercent diffPercentCalc(BigDecimal first, BigDecimal second)  {
        // A zero base would make divide throw ArithmeticException, so the result falls back to 0.
        if (second.signum() == 0) {
            return new SmPercent();
        } else {
            BigDecimal decimal = first.subtract(second);
            // The ratio is rounded to two places before scaling by 100, so results come in whole
            // percents: 150 against 120 gives 30/120 = 0.25, i.e. 25.00; 1 against 3 gives -2/3
            // rounded HALF_UP to -0.67, i.e. -67.00.
            BigDecimal percent = decimal.divide(second, PERCENT_SCALE, RoundingMode.HALF_UP);
            return new SmPercent(percent.multiply(new BigDecimal(100)));
        }
    }

    public static SmPercent diffPercentCalc(SmDecimal first, SmDecimal second)  {
        return diffPercentCalc(first.getValue(), second.getValue());
    }

    public static SmPercent diffPercentCalc(Long first, Long second)  {
        // A null Long fails on unboxing here with NullPointerException.
        BigDecimal decimalFirst = new BigDecimal(first);
        BigDecimal decimalSecond = new BigDecimal(second);
        return diffPercentCalc(decimalFirst, decimalSecond);
    }

    //endregion

    //region Public methods

    //region toString

    @Override
    public String toString() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("###,##0.00", symbols);
        return decimalFormat.format(getValue());
    }

    public String toShortString() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        // Optional fraction digits drop trailing zeros: 25.00 prints as "25" and 12.50 as "12.5".
        DecimalFormat decimalFormat = new DecimalFormat("###,##0.##", symbols);
        return decimalFormat.format(getValue());
    }

    /**
     * Positive values get an explicit plus; negative ones keep the minus that toShortString
     * prints. Zero gets no sign.
     */
    public String toReportString() {
        String sign = "";
        BigDecimal value = getValue();
        if (value.signum() == 1)
            sign = "+";
        return sign + toShortString() + "%";
    }

    //endregion

    //endregion
}
