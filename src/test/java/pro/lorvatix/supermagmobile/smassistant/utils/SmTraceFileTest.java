/*
 * Checks SmTraceFile. Four writes of error A, two of them back to back, leave A in the content
 * twice, and B is there once. getContent gives the newest entries first, with the Created at line
 * after all of them.
 */
package pro.lorvatix.supermagmobile.smassistant.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pro.lorvatix.supermagmobile.smassistant.SmApplication;

@RunWith(RobolectricTestRunner.class)
public class SmTraceFileTest {

    @Test
    public void testRepeatedErrorIsWrittenOnceAndContentIsNewestFirst() {
        SmTraceFile trace = ((SmApplication) RuntimeEnvironment.getApplication()).getTraceFile();
        trace.appendError(new Exception("Ошибка А"));
        trace.appendError(new Exception("Ошибка А"));
        trace.appendError(new Exception("Ошибка Б"));
        trace.appendError(new Exception("Ошибка А"));
        trace.append("Сообщение В");

        String content = trace.getContent();
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts the matches even when the content ends with one.
        assertEquals(2, content.split("Exception: Ошибка А", -1).length - 1);
        assertEquals(1, content.split("Exception: Ошибка Б", -1).length - 1);
        assertTrue(content.indexOf("Сообщение В") < content.indexOf("Ошибка Б"));
        assertTrue(content.indexOf("Ошибка Б") < content.indexOf("Created at"));
    }
}
