/*
 * Fixed-scale decimal: every value is rounded half up to the scale given at construction. add and
 * subtract return new values at this object's scale. It also splits a value into integer and
 * fractional digits and formats the integer part with space grouping.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class SmDecimal {
    private final BigDecimal mValue;
    private final int mScale;
    private static final RoundingMode DEFAULT_ROUNDING = RoundingMode.HALF_UP;

    public SmDecimal(BigDecimal value, int scale){
        mScale = scale;
        mValue = value.setScale(mScale, DEFAULT_ROUNDING);
    }

    /**
     * Accepts a comma as the decimal separator, e.g. "1,255" with scale 2 becomes 1.26.
     */
    public SmDecimal(String strValue, int scale){
        this(new BigDecimal(strValue.replace(',', '.')), scale);
    }

    public BigDecimal getValue() {
        return mValue;
    }

    public int    getScale() {
        return mScale;
    }

    /**
     * The result keeps this object's scale, whatever the argument's scale.
     */
    public SmDecimal add(SmDecimal add){
        return new SmDecimal(mValue.add(add.getValue()), mScale);
    }

    public SmDecimal subtract(SmDecimal subtrahend){
        return new SmDecimal(mValue.subtract(subtrahend.getValue()), mScale);
    }

    public Long getIntPart(){
        BigDecimal value = getValue();
        // Subtracting the remainder leaves the integer digits, e.g. 12.34 minus 0.34 gives 12.00,
        // which setScale(0) turns into 12.
        return value.subtract(value.remainder(BigDecimal.ONE)).setScale(0).longValueExact();
    }

    public Integer getFractPart(){
        BigDecimal value = getValue();
        // Moves the remainder's digits right by the scale, e.g. 12.34 gives 0.34 and then 34.
        return value.remainder(BigDecimal.ONE)
                .movePointRight(value.scale())
                .intValueExact();
    }

    public String toIntPartString(){
        return toIntFormatString(getIntPart());
    }

    /**
     * Groups thousands with spaces, e.g. 1234567 becomes "1 234 567".
     */
    public static String toIntFormatString(Long value){
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat("###,##0", symbols);
        return decimalFormat.format(value);
    }

    public float getFloatValue(){
        return mValue.floatValue();
    }

    public boolean isZero(){
        return mValue.signum() == 0;
    }

    public boolean isPositive(){
        return mValue.compareTo(BigDecimal.ZERO) > 0;
    }

    public boolean isNegative(){
        return mValue.compareTo(BigDecimal.ZERO) < 0;
    }

}
