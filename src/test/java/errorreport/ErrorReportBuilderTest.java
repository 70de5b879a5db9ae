/*
 * Verifies that collectErrorParams flattens an exception and an optional error event into
 * alternating key and value entries: name, message, stack trace and, only when an event is given,
 * its code.
 */
package errorreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.digitalturbine.ignite.authenticator.events.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportBuilderTest {

    @Test
    public void collectErrorParamsFlattensNameMessageStackAndCode() {
        Object[] p = ErrorReportBuilder.collectErrorParams(new IllegalStateException("boom"), new c(42));
        assertEquals(8, p.length);
        assertEquals("exception_name", p[0]);
        assertEquals("IllegalStateException", p[1]);
        assertEquals("description", p[2]);
        assertEquals("boom", p[3]);
        assertEquals("stack_trace", p[4]);
        assertTrue(((String) p[5]).contains("IllegalStateException: boom"));
        assertEquals("error_code", p[6]);
        assertEquals(42, p[7]);
        // With a null event the error_code pair is dropped, leaving three pairs and so six
        // entries.
        assertEquals(6, ErrorReportBuilder.collectErrorParams(new RuntimeException("x"), null).length);
    }
}
