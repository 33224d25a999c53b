/*
 * Quantity on SmDecimal with a fixed scale of 3, with add and subtract that return new instances
 * and two space-grouped output formats.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class SmQuantity extends SmDecimal {
    //region Private constant

    private final static int QUANTITY_SCALE = 3;

    //endregion

    //region Constructors

    public SmQuantity() {
        super("0", QUANTITY_SCALE);
    }

    public SmQuantity(BigDecimal decimal) {
        super(decimal, QUANTITY_SCALE);
    }

    public SmQuantity(String quantity) {
        super(quantity, QUANTITY_SCALE);
    }

    //endregion

    //region Public methods

    //region toString

    @Override
    public String toString() {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        dfs.setGroupingSeparator(' ');
        // Always three fraction digits: 1234.5 prints as "1 234.500".
        DecimalFormat df = new DecimalFormat("###,##0.000", dfs);
        return df.format(getValue());
    }

    public String toShortString() {
        DecimalFormatSymbols dfs = DecimalFormatSymbols.getInstance();
        dfs.setGroupingSeparator(' ');
        // Drops trailing zeros: 1234.5 prints as "1 234.5" and 2 as "2", with the decimal
        // separator from the default locale.
        DecimalFormat df = new DecimalFormat("###,##0.###", dfs);
        return df.format(getValue());
    }

    //endregion

    //region Add and subtract

    public SmQuantity add(SmQuantity addValue) {
        // Adds the raw BigDecimals and wraps the sum, so neither operand is changed.
        BigDecimal sum = getValue().add(addValue.getValue());
        return new SmQuantity(sum);
    }

    public SmQuantity subtract(SmQuantity subtractValue) {
        BigDecimal sub = getValue().subtract(subtractValue.getValue());
        return new SmQuantity(sub);
    }

    //endregion

    //endregion
}
