/*
 * Tests that UmpConsentHelper reports to a NewGDPRDelegate on three paths that end a consent
 * request: a failed info update, a request after the timeout flag is set, and the privacy options
 * form. The delegate records requestId/code/msg strings in results. Each test idles the main
 * looper so posted callbacks run before the list is compared.
 */
package app.gdpr;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.common.route.privacy.NewGDPRDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmpConsentHelperTest {

    /**
     * Filled only by the delegate; JUnit makes a new test instance per method, so each test starts
     * with an empty list.
     */
    private final List<String> results = new ArrayList<>();
    private final NewGDPRDelegate delegate = (requestId, code, msg) -> results.add(requestId + "/" + code + "/" + msg);

    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void consentInfoFailureStillCompletesDelegate() {
        Activity act = activity();
        UmpConsentHelper.getInstance().requestConsentInfo(act, delegate);
        // The activity is finished before the looper runs; the expected result is a failure
        // message with requestId 0 and code 0.
        act.finish();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("0/0/onConsentInfoUpdateFailure"), results);
    }

    @Test
    public void requestAfterTimeoutCompletesDelegate() {
        UmpConsentHelper helper = UmpConsentHelper.getInstance();
        helper.timedOut = true; // as a fired timeout leaves it
        helper.requestConsentInfo(activity(), delegate);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("0/0/onConsentFormDismissed"), results);
    }

    @Test
    public void showPrivacyFormReportsResultCode() {
        // Outside the EEA the privacy options form is not required: its error code is passed on.
        UmpConsentHelper.getInstance().showPrivacyForm(activity(), 7, "", delegate);
        // The 7 passed in comes back as the requestId, with code 3 and the form's message as text.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("7/3/Privacy options form is not required."), results);
    }
}
