// Stand-in for the in-app billing service's result of one call (see IabHelper).
package bratelix.portfolio4android.billing;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	/**
	 * Message kept as given; no response description appended.
	 */
	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
