/*
 * Wraps an org.json JSONObject so fields can be read as typed values with defaults. The plain
 * getters turn absent or JSON null values into "", 0 or 0L. The money, quantity, date and
 * date-time getters read the value as a string and hand it to the matching type's string
 * constructor. Any failure there is rethrown as one Exception naming the key and the raw value.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import org.json.JSONObject;

public class SmJSONObject   {
    private JSONObject mJson;

    //region Constructors

    public SmJSONObject(JSONObject jsonObject) {
        // Rejecting null here lets every getter use mJson without a null check.
        if (jsonObject != null) {
            mJson = jsonObject;
        } else {
            throw new IllegalArgumentException("jsonObject is null");
        }
    }

    //region Getters

    public String getString(String name) throws Exception {

        // isNull is true both for a missing key and for an explicit JSON null, so neither reaches
        // getString.
        if (mJson.isNull(name))
            return "";
        else
            return mJson.getString(name);

    }

    public Integer getInt(String name) throws Exception {
        if (mJson.isNull(name))
            return 0;
        else
            return mJson.getInt(name);
    }

    public Long getLong(String name) throws Exception {
        if (mJson.isNull(name))
            return 0L;
        else
            return mJson.getLong(name);
    }

    public SmMoney getMoney(String name) throws Exception {
        String value = "";
        // No isNull check here: a missing key makes getString throw, and the message then shows
        // value as the empty string it started with.
        try {
            value = mJson.getString(name);
            return new SmMoney(value);
        } catch (Exception e) {
            throw new Exception("Ошибка чтения значения типа SmMoney: name=" + name + ", value=" + value, e);
        }
    }

    public SmQuantity getQuantity(String name) throws Exception {
        String value = "";
        try {
            value = mJson.getString(name);
            return new SmQuantity(value);
        } catch (Exception e) {
            throw new Exception("Ошибка чтения значения типа SmQuantity: name=" + name + ", value=" + value, e);
        }
    }

    public SmDate getDate(String name) throws Exception {
        String value = "";
        try {
            value = mJson.getString(name);
            return new SmDate(value);
        } catch (Exception e) {
            throw new Exception("Ошибка чтения значения типа SmDate: name=" + name + ", value=" + value, e);
        }
    }

    public SmDateTime getDateTime(String name) throws Exception {
        String value = "";
        try {
            value = mJson.getString(name);
            return new SmDateTime(value);
        } catch (Exception e) {
            throw new Exception("Ошибка чтения значения типа SmDateTime: name=" + name + ", value=" + value, e);
        }
    }

    //endregion
}
