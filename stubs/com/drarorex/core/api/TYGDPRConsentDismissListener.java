// Stand-in for the ad SDK: called when the consent dialog is dismissed.
package com.drarorex.core.api;

public interface TYGDPRConsentDismissListener {
    void onDismiss(ConsentDismissInfo info);

    class ConsentDismissInfo {
        /** The user agreed to personalised ads. */
        public static final int TYPE_AGREE = 1;
        /** The user declined them. */
        public static final int TYPE_DISAGREE = 2;
        private final Integer dismissType;
        private final String infoMsg;

        public ConsentDismissInfo(Integer dismissType, String infoMsg) {
            this.dismissType = dismissType;
            this.infoMsg = infoMsg;
        }

        public Integer getDismissType() {
            return dismissType;
        }

        public String getInfoMsg() {
            return infoMsg;
        }
    }
}
