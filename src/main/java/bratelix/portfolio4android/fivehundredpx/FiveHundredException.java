/*
 * Checked exception for 500px failures, carrying either a message and cause or a numeric status
 * code read back through getStatusCode.
 */
package bratelix.portfolio4android.fivehundredpx;

public class FiveHundredException extends Exception {
	private static final long serialVersionUID = 1755802476069592558L;
	/**
	 * Stays 0 unless the int constructor is used, so 0 means no code was given.
	 */
	private int statusCode = 0;
	
	public FiveHundredException() {
		super();
	}

	public FiveHundredException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public FiveHundredException(String detailMessage) {
		super(detailMessage);
	}

	public FiveHundredException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public FiveHundredException(Throwable throwable) {
		super(throwable);
	}
	
	public int getStatusCode() {
		return statusCode;
	}
}
