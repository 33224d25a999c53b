/*
 * Money amount on SmDecimal with a fixed scale of 2; add and subtract return new instances rather
 * than changing the receiver, and toString prints with space-grouped thousands.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class SmMoney extends SmDecimal {
    //region Private constant

    private final static int MONEY_SCALE = 2;

    //endregion

    //region Constructors

    public SmMoney() {
        super("0", MONEY_SCALE);
    }

    public SmMoney(BigDecimal decimal) {
        super(decimal, MONEY_SCALE);
    }

    public SmMoney(String money) {
        super(money, MONEY_SCALE);
    }

    //endregion

    //region Public methods

    //region toString

    @Override
    public String toString() {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        dfs.setGroupingSeparator(' ');
        // Always two fraction digits and space grouping: 1234567.5 prints as "1 234 567.50", with
        // the decimal separator taken from the default locale.
        DecimalFormat df = new DecimalFormat("###,##0.00", dfs);
        return df.format(getValue());
    }

    //endregion

    //region Add and subtract

    public SmMoney add(SmMoney addValue) {
        BigDecimal sum = getValue().add(addValue.getValue());
        return new SmMoney(sum);
    }

    public SmMoney subtract(SmMoney subtractValue) {
        BigDecimal sub = getValue().subtract(subtractValue.getValue());
        return new SmMoney(sub);
    }

    public Long getThousandsValue() {
        // Moves the decimal point three places left, e.g. 12345.67 becomes 12.34567, before taking
        // the integer part through a scale-0 SmDecimal.
        BigDecimal thousands = getValue().scaleByPowerOfTen(-3);
        SmDecimal temp = new SmDecimal(thousands, 0);
        return temp.getIntPart();
    }

    //endregion

    //endregion
}
