/*
 * Turns a throwable and an optional c value into a flat Object array of alternating keys and
 * values for an error report. It collects up to four pairs: exception_name, description,
 * stack_trace when the printed trace is non-empty, and error_code when rawCode is non-null.
 */
package errorreport;

import android.text.TextUtils;
import android.util.Pair;

import com.digitalturbine.ignite.authenticator.events.c;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class ErrorReportBuilder {

    public static Object[] collectErrorParams(Throwable exception, c rawCode) {
        final List<Pair<String, Object>> params = new ArrayList<>(3);

        params.add(new Pair<>("exception_name", exception.getClass().getSimpleName()));
        params.add(new Pair<>("description", exception.getMessage()));

        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        exception.printStackTrace(printWriter);
        final String stackTrace = stringWriter.getBuffer().toString();

        if (!TextUtils.isEmpty(stackTrace)) {
            params.add(new Pair<>("stack_trace", stackTrace));
        }
        
        if (rawCode != null) {
            params.add(new Pair<>("error_code", rawCode.a()));
        }

        // flattened as key, value, key, value, ...
        final Object[] result = new Object[params.size() * 2];
        // j and k advance by two, so pair i lands at slots 2i and 2i+1. With four pairs, the array
        // has eight entries and error_code sits at index 6 with its value at 7.
        for (int i = 0, j = 0, k = 1; i < params.size(); i++, j+=2, k+=2) {
            final Pair<String, Object> param = params.get(i);

            result[j] = param.first;
            result[k] = param.second;
        }

        return result;
    }

}
