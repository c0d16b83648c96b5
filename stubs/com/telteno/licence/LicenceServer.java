package com.telteno.licence;

/**
 * Stand-in for the vendor's licence server, which cannot be had here. It refuses every request,
 * so no installation is ever activated and no subscription is ever granted.
 */
public final class LicenceServer {

    /** What the server grants an installation: a subscription status name and a remaining count. */
    public static final class Licence {
        public final String status;
        public final long remainingCount;

        public Licence(String status, long remainingCount) {
            this.status = status;
            this.remainingCount = remainingCount;
        }
    }

    private LicenceServer() {
    }

    /**
     * Asks for the licence of the installation holding the activation code.
     *
     * @return the licence, or null when the request is refused (always, here)
     */
    public static Licence requestLicence(String activationCode) {
        return null;
    }
}
