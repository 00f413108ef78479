package yo.host.settings.helper;

import yo.host.billing.Billing;

/** Whether the user has paid for premium. */
public class PremiumStatus {
    public static boolean isPremium() {
        // Decided by Billing alone; nothing is stored here.
        return Billing.isPaid();
    }
}
