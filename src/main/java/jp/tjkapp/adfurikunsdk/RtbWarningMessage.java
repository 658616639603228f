/*
 * Holds one warning text built from an RTB ad network response.
 */
package jp.tjkapp.adfurikunsdk;

class RtbWarningMessage {
	
	private String message;
	
	/**
	 * Constructor
	 * @param message warning text
	 */
	public RtbWarningMessage(String message) {
		super();
		this.message = message;
	}

	/**
	 * Joins the network key, status and message into one string, e.g. key "k", status 500, message
	 * "x" yields "... AD_NETWORK_KEY: k, RESPONSE_STATUS: 500, RESPONSE_MSG: x".
	 */
	public static RtbWarningMessage createWarning(String adNetworkKey, int responseStatus, String responseMsg) {
        StringBuilder warning = new StringBuilder();
        warning.append("RTB response warning has occurred.\n")
        	.append(" AD_NETWORK_KEY: ").append(adNetworkKey)
        	.append(", RESPONSE_STATUS: ").append(responseStatus)
        	.append(", RESPONSE_MSG: ").append(responseMsg);
        return(new RtbWarningMessage(warning.toString()));
	}

}
