/*
 * Declares a final subclass of BaseConsentHelper that adds no members.
 */
package app.consent;

public final class AppConsentHelper extends BaseConsentHelper {
}
