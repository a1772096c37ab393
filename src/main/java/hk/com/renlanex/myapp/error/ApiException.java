/*
 * Checked exception that carries a BillingResult. Its message comes from the result's getError(),
 * and the constructors that take a code and a message build that result first.
 */
package hk.com.renlanex.myapp.error;

@SuppressWarnings("serial")
public class ApiException extends Exception {
	BillingResult error;
	
	public ApiException(BillingResult error) {
		this(error, null);
	}
	
	public ApiException(int responseCode, String message) {
		this(new BillingResult(responseCode, message));
	}
	
	public ApiException(BillingResult error, Exception cause) {
		super(error.getError(), cause);
		this.error = error;
	}
	
	public ApiException(int responseCode, String message, Exception cause) {
		this(new BillingResult(responseCode, message), cause);
	}

	public BillingResult getError() {
		return error;
	}
}
